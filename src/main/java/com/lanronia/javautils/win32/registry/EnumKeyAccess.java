package com.lanronia.javautils.win32.registry;

/**
 * Composite rights read the values of earlier constants, so they must stay declared after the
 * flags they combine. KEY_READ is 0x00020019 and KEY_ALL_ACCESS is 0x000F003F. KEY_EXECUTE equals
 * KEY_READ, since KEY_READ lacks bit 0x00100000.
 */
public enum EnumKeyAccess {
    KEY_QUERY_VALUE(0x0001),         // Required to query the values of a registry key.
    KEY_SET_VALUE(0x0002),           // Required to create, delete, or set a registry value.
    KEY_CREATE_SUB_KEY(0x0004),      // Required to create a subkey of a registry key.
    KEY_ENUMERATE_SUB_KEYS(0x0008),  // Required to enumerate the subkeys of a registry key.
    KEY_NOTIFY(0x0010),              // Required to request change notifications for a registry key or for
                                     // subkeys of a registry key.
    KEY_CREATE_LINK(0x0020),         // Reserved for system use.
    KEY_WOW64_32KEY(0x0200),         // Indicates that an application on 64-bit Windows should operate on the
                                     // 32-bit registry view.
    KEY_WOW64_64KEY(0x0100),         // Indicates that an application on 64-bit Windows should operate on the
                                     // 64-bit registry view.
    KEY_WOW64_RES(0x0300),

    // 0x00020000 is the standard read/write rights
    KEY_READ(0x00020000 | KEY_QUERY_VALUE.value() | KEY_ENUMERATE_SUB_KEYS.value() | KEY_NOTIFY.value()),

    /**
     * 0x00020000 | 0x0002 | 0x0004 gives 0x00020006.
     */
    KEY_WRITE(0x00020000 | KEY_SET_VALUE.value() | KEY_CREATE_SUB_KEY.value()),

    // 0x00100000 is the synchronize right
    KEY_EXECUTE((KEY_READ.value() & ~0x00100000)),

    // 0x000F0000 is the standard required rights
    KEY_ALL_ACCESS(0x000F0000 | KEY_QUERY_VALUE.value() | KEY_SET_VALUE.value() |
        KEY_CREATE_SUB_KEY.value() | KEY_ENUMERATE_SUB_KEYS.value() |
        KEY_NOTIFY.value() | KEY_CREATE_LINK.value());

    private final int value;

    private EnumKeyAccess(int value) {
        this.value = value;
    }

    /**
     * Values are bit flags meant to be OR-ed, for example with a WOW64 view flag.
     */
    public int value() {
        return value;
    }
}
