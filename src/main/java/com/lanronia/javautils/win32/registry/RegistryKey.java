/*
 * Declares the operations on one open registry key: managing subkeys, reading and writing string,
 * integer and binary values, copying a branch, iterating subkeys and values, and closing, each
 * reporting failure as RegistryKeyException.
 */
package com.lanronia.javautils.win32.registry;

import java.util.Iterator;

public interface RegistryKey {    
    public String getKeyPath();
    
    public RegistryKey openKey(String subKeyName, EnumKeyAccess mode) throws RegistryKeyException;
    
    public RegistryKey createKey(String subKeyName, EnumKeyAccess mode) throws RegistryKeyException;
    
    public RegistryKey createOrOpenKey(String subKeyName, EnumKeyAccess mode) throws RegistryKeyException;
    
    public void deleteKey(String subKeyName) throws RegistryKeyException;
    
    public void deleteKeyAndSubkeys(String subKeyName) throws RegistryKeyException;
    
    public boolean hasSubKey(String subKeyName, EnumKeyAccess mode) throws RegistryKeyException;
    
    public void flushKey() throws RegistryKeyException;
    
    /**
     * Returns name, type and value together, in the same holder the value iterator yields.
     */
    public RegistryValueIterator.RegValueData queryValue(String name) throws RegistryKeyException;

    public String queryStringValue(String name) throws RegistryKeyException;

    public Integer queryIntegerValue(String name) throws RegistryKeyException;

    public byte[] queryBinaryValue(String name) throws RegistryKeyException;
    
    public void setValue(String name, String value) throws RegistryKeyException;

    public void setValue(String name, Integer value) throws RegistryKeyException;

    public void setValue(String name, byte[] value) throws RegistryKeyException;
    
    public boolean copyBranch(EnumHKey hSrcKey, String sourcePath, String destinationPath) throws RegistryKeyException;
    
    /**
     * This is a raw Iterator; in RegistryKeyImpl its elements are RegistryKeyIterator.RegKeyData
     * and must be cast.
     */
    public Iterator subkeyIterator();

    /**
     * In RegistryKeyImpl the elements are RegistryValueIterator.RegValueData. Unlike
     * subkeyIterator, this can throw, because creating the native value iterator may fail.
     */
    public Iterator valueIterator() throws RegistryKeyException;
	
	public void closeKey() throws RegistryKeyException;    
}
