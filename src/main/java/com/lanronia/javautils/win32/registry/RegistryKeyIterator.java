/*
 * Iterates over the subkeys of a RegistryKeyImpl by passing hasNext and next straight to native
 * methods. The handle from the native createIterator is stored in etIteratorPtr. Each element is a
 * RegKeyData holding a subkey's name and class string.
 */
package com.lanronia.javautils.win32.registry;

import com.lanronia.javautils.win32.DLLLoader;

import java.util.Iterator;

public class RegistryKeyIterator implements Iterator {
	public static class RegKeyData {
		private String name;
		private String clazz;

		public RegKeyData(String name, String clazz) {
			this.name = name;
			this.clazz = clazz;
		}

		public String getName() {
			return name;
		}

		public String getClazz() {
			return clazz;
		}
	}

    /**
     * Referenced here so the key object stays reachable for as long as the iterator exists.
     */
    private RegistryKeyImpl regKey;
    private long etIteratorPtr = 0;

    private native long createIterator(RegistryKeyImpl regKey);
    private native boolean getHasNext();
    private native RegKeyData getNext();

    public RegistryKeyIterator(RegistryKeyImpl regKey) {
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
