/*
 * Checked exception carrying a message, declared by the registry key and iterator operations.
 */
package com.lanronia.javautils.win32.registry;

public class RegistryKeyException extends Exception {
    public RegistryKeyException(String s) {
        super(s);
    }
}
