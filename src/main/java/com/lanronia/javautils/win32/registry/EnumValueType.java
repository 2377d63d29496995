package com.lanronia.javautils.win32.registry;

import java.util.HashMap;
import java.util.Map;

public enum EnumValueType {
    REG_NONE(0),                    // No value type
    REG_SZ(1),                      // Unicode nul terminated string
    REG_EXPAND_SZ(2),               // Unicode nul terminated string (with environment variable references)
    REG_BINARY(3),                  // Free form binary
    REG_DWORD(4),                   // 32-bit number
    REG_DWORD_LITTLE_ENDIAN(4),     // 32-bit number (same as REG_DWORD)
    REG_DWORD_BIG_ENDIAN(5),        // 32-bit number
    REG_LINK(6),                    // Symbolic Link (unicode)
    REG_MULTI_SZ(7),                // Multiple Unicode strings
    REG_RESOURCE_LIST(8),           // Resource list in the resource map
    REG_FULL_RESOURCE_DESCRIPTOR(9),// Resource list in the hardware description
    REG_RESOURCE_REQUIREMENTS_LIST(10),
    REG_QWORD(11),                  // 64-bit number
    REG_QWORD_LITTLE_ENDIAN(11);    // 64-bit number (same as REG_QWORD)

    /**
     * Enum constructors cannot use the enum's own static fields, which are not yet initialized.
     * This nested holder is initialized on first use, from inside the constructors.
     */
    private static class MapValues {
        private static Map<Integer, EnumValueType> mapValues = new HashMap<Integer, EnumValueType>();

        public static Map<Integer, EnumValueType> getMap() {
            return mapValues;
        }
    }

    private final int value;

    private EnumValueType(int i) {
        value = i;
        // Aliases share a code, and the first declared constant keeps it. So valueOf(4) returns
        // REG_DWORD and valueOf(11) returns REG_QWORD.
        if(!MapValues.getMap().containsKey(i))
        	MapValues.getMap().put(i, this);
    }

    public int value() {
        return value;
    }

    /**
     * Returns null for a code with no constant, such as 12. This overloads the built-in
     * valueOf(String) rather than replacing it.
     */
    public static EnumValueType valueOf(int i) {
    	return MapValues.getMap().get(i);
    }
}
