/*
 * Lists the predefined registry root keys with their Windows API handle constants and usual
 * abbreviations. RegistryKeyImpl builds paths from the constant name, not the short name.
 */
package com.lanronia.javautils.win32.registry;

public enum EnumHKey {
    HKEY_CLASSES_ROOT(0x80000000, "HKCR"),
    HKEY_CURRENT_USER(0x80000001, "HKCU"),
    HKEY_LOCAL_MACHINE(0x80000002, "HKLM"),
    HKEY_USERS(0x80000003, "HKU"),
    HKEY_PERFORMANCE_DATA(0x80000004, "HKPD"),
    HKEY_PERFORMANCE_TEXT(0x80000050, "HKPT"),
    HKEY_PERFORMANCE_NLSTEXT(0x80000060, "HKPN"),
    HKEY_CURRENT_CONFIG(0x80000005, "HKCC"),
    HKEY_DYN_DATA(0x80000006, "HKDD");

    private final long value;

    private String shortName;

    private EnumHKey(int value, String shortName) {
        this.value = value;
        this.shortName = shortName;
    }

    public long value() {
        return value;
    }

    public String getShortName() {
        return shortName;
    }
}
