/*
 * Iterates over the values of a RegistryKeyImpl through native calls, in the same way as
 * RegistryKeyIterator. It yields RegValueData holding name, type and value. Its constructor can
 * throw RegistryKeyException when native iterator creation fails.
 */
package com.lanronia.javautils.win32.registry;

import com.lanronia.javautils.win32.DLLLoader;

import java.util.Iterator;

public class RegistryValueIterator implements Iterator {
	public static class RegValueData {
		private String name;
		private EnumValueType valueType;
		/**
		 * Typed as Object so one holder can carry any registry value type; check valueType before
		 * casting.
		 */
		private Object value;

		public RegValueData(String name, EnumValueType type, Object value) {
			this.name = name;
			this.valueType = type;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public EnumValueType getValueType() {
			return this.valueType;
		}

		public Object getValue() {
			return this.value;
		}
	}

    private RegistryKeyImpl regKey;
    /**
     * Handle returned by the native createIterator, zero until the constructor stores it.
     */
    private long etIteratorPtr = 0;

    private native long createIterator(RegistryKeyImpl regKey) throws RegistryKeyException;
    private native boolean getHasNext();
    private native RegValueData getNext();

    public RegistryValueIterator(RegistryKeyImpl regKey) throws RegistryKeyException {
        this.regKey = regKey;
        DLLLoader.checkLibs();
        etIteratorPtr = createIterator(this.regKey);
    }

    public boolean hasNext() {
        return getHasNext();
    }

    public Object next() {
        return getNext();
    }

    public void remove() {
    }
}
