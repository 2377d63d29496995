/*
 * Java side of a native registry key: each instance keeps the pointer returned by a native create
 * call, plus a readable path kept only in Java. Constructors first verify that the native
 * libraries loaded, then either adopt an existing pointer or open a root or subkey, locally or on
 * a remote host. All subkey and value operations are native methods. The two iterators are built
 * from this object. closeKey releases the key under the instance lock.
 */
package com.lanronia.javautils.win32.registry;

import com.lanronia.javautils.win32.DLLLoader;

import java.util.Iterator;

public class RegistryKeyImpl implements RegistryKey {
    /**
     * Opaque native address, zero until a constructor stores one; Java code never interprets it.
     */
    private long etRegistryKeyPtr = 0;

    private String keyPath = new String();

    private native long createETRegistryKey(EnumHKey hKey) throws RegistryKeyException;
    private native long createETRegistryKey(EnumHKey hKey, String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;
    private native long createETRegistryKey(String host, EnumHKey hKey) throws RegistryKeyException;
    private native long createETRegistryKey(String host, EnumHKey hKey, String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;

    /**
     * Wraps a pointer created elsewhere, with the path exactly as given; the library check is the
     * only other work done here.
     */
    public RegistryKeyImpl(long etRegistryKeyPtr, String keyPath) {
    	DLLLoader.checkLibs();
        this.etRegistryKeyPtr = etRegistryKeyPtr;
        this.keyPath = keyPath;
    }

    public RegistryKeyImpl(EnumHKey hKey) throws RegistryKeyException {
    	DLLLoader.checkLibs();
        etRegistryKeyPtr = createETRegistryKey(hKey);

        keyPath = hKey.toString();
    }

    private boolean isLocalHost(String host) {
		return "localhost".compareToIgnoreCase(host) == 0;
	}

	public RegistryKeyImpl(String host, EnumHKey hKey) throws RegistryKeyException {
		DLLLoader.checkLibs();
		etRegistryKeyPtr = isLocalHost(host) ? createETRegistryKey(hKey) :
			                                   createETRegistryKey(host, hKey);

		keyPath = hKey.toString();
	}

	public RegistryKeyImpl(String host, EnumHKey hKey, String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException {
		DLLLoader.checkLibs();
		etRegistryKeyPtr = isLocalHost(host) ? createETRegistryKey(hKey, subKeyPath, mode) :
			                                   createETRegistryKey(host, hKey, subKeyPath, mode);

		// For example, HKEY_CURRENT_USER with "Software\App" gives the path
		// "HKEY_CURRENT_USER\Software\App".
		keyPath = hKey.toString() + "\\" + subKeyPath;
	}
                
    public String getKeyPath() {
        return keyPath;
    }

    public native RegistryKey openKey(String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;

    public native RegistryKey createKey(String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;

    public native RegistryKey createOrOpenKey(String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;

    public native void deleteKey(String subKeyPath) throws RegistryKeyException;

    public native void deleteKeyAndSubkeys(String subKeyPath) throws RegistryKeyException;

    public native boolean hasSubKey(String subKeyPath, EnumKeyAccess mode) throws RegistryKeyException;

    public native void flushKey() throws RegistryKeyException;

    public native RegistryValueIterator.RegValueData queryValue(String name) throws RegistryKeyException;

    public native String queryStringValue(String name) throws RegistryKeyException;

    public native Integer queryIntegerValue(String name) throws RegistryKeyException;

    public native byte[] queryBinaryValue(String name) throws RegistryKeyException;

    public native void setValue(String name, String value) throws RegistryKeyException;

    public native void setValue(String name, Integer value) throws RegistryKeyException;

    public native void setValue(String name, byte[] value) throws RegistryKeyException;
    
    public native boolean copyBranch(EnumHKey hSrcKey, String sourcePath, String destinationPath) throws RegistryKeyException;

    /**
     * Not part of RegistryKey, so it can only be reached through a RegistryKeyImpl reference.
     */
    public native boolean renameBranch(EnumHKey hSrcKey, String sourcePath, String destinationPath) throws RegistryKeyException;

    /**
     * Each call returns a new iterator bound to this key.
     */
    public Iterator subkeyIterator() {
        return new RegistryKeyIterator(this);
    }

    public Iterator valueIterator() throws RegistryKeyException {
        return new RegistryValueIterator(this);
    }
    
    /**
     * Synchronized on this instance, so concurrent closeKey calls run the native release one at a
     * time.
     */
    public synchronized void closeKey() throws RegistryKeyException {
    	nativeCloseKey();
    }
    
    private native void nativeCloseKey() throws RegistryKeyException;
}
