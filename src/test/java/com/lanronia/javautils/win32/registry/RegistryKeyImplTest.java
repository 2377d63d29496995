/*
 * Tests RegistryKeyImpl against the live HKEY_CURRENT_USER hive. Each test instance creates or
 * opens Software\Test through the root key in its field initialisers. The @After method then
 * removes that branch along with all its subkeys, so each test starts from an empty key. The tests
 * cover creating, opening, deleting, copying and renaming keys, typed values, iteration, error
 * messages, closed handles and constant numbers.
 */
package com.lanronia.javautils.win32.registry;

import static com.lanronia.javautils.win32.registry.EnumHKey.*;
import static com.lanronia.javautils.win32.registry.EnumKeyAccess.*;
import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.junit.After;
import org.junit.Test;

public class RegistryKeyImplTest {
	private RegistryKeyImpl root = new RegistryKeyImpl(HKEY_CURRENT_USER);
	private RegistryKey test = root.createOrOpenKey("Software\\Test", KEY_ALL_ACCESS);

	/**
	 * Java requires this constructor to declare the checked exception thrown by the
	 * createOrOpenKey field initialiser.
	 */
	public RegistryKeyImplTest() throws RegistryKeyException {
	}

	@After
	public void deleteTestKey() throws RegistryKeyException {
		root.deleteKeyAndSubkeys("Software\\Test");
	}

	@Test
	public void withoutTheLibrariesNoKeyIsMade() throws Exception {
		// Points bootloader.lib.dir at a directory named missing before the classes are loaded
		// afresh.
		System.setProperty("bootloader.lib.dir", "missing");
		URL classes = RegistryKey.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent makes the loader define the classes again from their code location, so
		// their static setup runs again under the new property.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
			// The constructor's parameter type must come from the same loader as the class being
			// built.
			Class<?> hKey = loader.loadClass(EnumHKey.class.getName());
			Throwable thrown = assertThrows(Exception.class, () -> loader.loadClass(RegistryKeyImpl.class.getName())
				.getConstructor(hKey).newInstance(hKey.getEnumConstants()[0]));
			// Reflection wraps whatever the construction throws, so the check is made on the
			// cause.
			assertEquals(RuntimeException.class, thrown.getCause().getClass());
		}
	}

	@Test
	public void rootAndHostKeysKeepTheirOwnRegistries() throws RegistryKeyException {
		assertEquals("HKEY_CURRENT_USER", root.getKeyPath());
		assertEquals("HKEY_CURRENT_USER\\Software\\Test",
			new RegistryKeyImpl("LocalHost", HKEY_CURRENT_USER, "Software\\Test", KEY_READ).getKeyPath());
		// The key created through "server" is found again through "SERVER", which shows host names
		// match without regard to case. The local root does not see this key.
		new RegistryKeyImpl("server", HKEY_CURRENT_USER).createKey("Software\\Remote", KEY_WRITE);
		assertTrue(new RegistryKeyImpl("SERVER", HKEY_CURRENT_USER, "Software", KEY_READ).hasSubKey("Remote", KEY_READ));
		assertFalse(root.hasSubKey("Software\\Remote", KEY_READ));
	}

	@Test
	public void subkeysAreCreatedOpenedFlushedAndDeleted() throws RegistryKeyException {
		RegistryKey child = test.createKey("Child", KEY_ALL_ACCESS);
		assertEquals("HKEY_CURRENT_USER\\Software\\Test\\Child", child.getKeyPath());
		child.createOrOpenKey("Leaf", KEY_WRITE).flushKey();
		// Key names match without regard to case, so "child" and "LEAF" find the keys created as
		// Child and Leaf.
		assertTrue(test.openKey("child", KEY_READ).hasSubKey("LEAF", KEY_READ));
		test.deleteKey("Child\\Leaf");
		assertFalse(child.hasSubKey("Leaf", KEY_READ));
		child.createKey("Leaf\\Deeper", KEY_WRITE);
		// deleteKey fails on a key that still has subkeys, so Child, which holds Leaf\Deeper,
		// needs the branch delete.
		test.deleteKeyAndSubkeys("Child");
		assertFalse(test.hasSubKey("Child", KEY_READ));
	}

	@Test
	public void valuesAreReadBackAndListedWithTheirTypes() throws RegistryKeyException {
		test.setValue("Text", "value");
		test.setValue("Number", -7);
		test.setValue("Bytes", new byte[] {1, 2});
		assertEquals(EnumValueType.REG_SZ, test.queryValue("Text").getValueType());
		assertEquals("value", test.queryStringValue("text"));
		assertEquals(-7, (int) test.queryIntegerValue("Number"));
		assertArrayEquals(new byte[] {1, 2}, test.queryBinaryValue("Bytes"));
		// A missing value yields null rather than an exception.
		assertNull(test.queryValue("Missing"));
		StringBuilder listed = new StringBuilder();
		for (Iterator values = test.valueIterator(); values.hasNext();) {
			RegistryValueIterator.RegValueData value = (RegistryValueIterator.RegValueData) values.next();
			listed.append(Arrays.deepToString(new Object[] {value.getName(), value.getValueType(), value.getValue()}));
		}
		// Values are listed in the order they were written, and deepToString shows the byte array
		// as [1, 2].
		assertEquals("[Text, REG_SZ, value][Number, REG_DWORD, -7][Bytes, REG_BINARY, [1, 2]]", listed.toString());
	}

	@Test
	public void branchesAreCopiedAndRenamed() throws RegistryKeyException {
		test.createKey("Source\\Inner", KEY_WRITE).setValue("Deep", 1);
		// The Source subtree is copied under test as Copy, including the nested value.
		assertTrue(test.copyBranch(HKEY_CURRENT_USER, "Software\\Test\\Source", "Copy"));
		assertTrue(root.renameBranch(HKEY_CURRENT_USER, "Software\\Test\\Source", "Software\\Test\\Moved"));
		assertEquals(1, (int) test.openKey("Copy\\Inner", KEY_READ).queryIntegerValue("Deep"));
		assertEquals(1, (int) test.openKey("Moved\\Inner", KEY_READ).queryIntegerValue("Deep"));
		// After the rename Source no longer exists, so the copy reports false instead of throwing.
		assertFalse(test.copyBranch(HKEY_CURRENT_USER, "Software\\Test\\Source", "Again"));
	}

	@Test
	public void failuresThrowNamingTheKeyAndTheWindowsError() throws RegistryKeyException {
		RegistryKey leaf = test.createKey("Child\\Leaf", KEY_WRITE);
		test.setValue("Text", "value");
		assertThrows(RegistryKeyException.class, () -> test.createKey("Child", KEY_WRITE));
		assertThrows(RegistryKeyException.class, () -> test.deleteKey("Child"));
		assertThrows(RegistryKeyException.class, () -> test.queryIntegerValue("Text"));
		// The message is the full key path, a colon, and the Windows error code.
		assertEquals("HKEY_CURRENT_USER\\Software\\Test\\Missing: Windows error 2",
			assertThrows(RegistryKeyException.class, () -> test.openKey("Missing", KEY_READ)).getMessage());
		leaf.closeKey();
		// A second close does not throw, but using the closed key afterwards does.
		leaf.closeKey();
		assertThrows(RegistryKeyException.class, leaf::flushKey);
	}

	@Test
	public void subkeysAreListedByName() throws RegistryKeyException {
		test.createKey("First", KEY_WRITE);
		test.createKey("Second\\Inner", KEY_WRITE);
		// Only direct children are listed, in creation order, so Inner does not appear.
		Iterator subkeys = test.subkeyIterator();
		assertEquals("First", ((RegistryKeyIterator.RegKeyData) subkeys.next()).getName());
		assertEquals("Second", ((RegistryKeyIterator.RegKeyData) subkeys.next()).getName());
		assertFalse(subkeys.hasNext());
	}

	@Test
	public void anEmptyOrClosedKeyListsNothing() throws RegistryKeyException {
		assertFalse(test.subkeyIterator().hasNext());
		assertThrows(NoSuchElementException.class, test.valueIterator()::next);
		test.closeKey();
		// On a closed key the iterator cannot be created at all.
		assertThrows(RegistryKeyException.class, test::valueIterator);
	}

	@Test
	public void constantsHaveTheirWindowsNumbers() {
		assertEquals(EnumValueType.REG_DWORD, EnumValueType.valueOf(4));
		assertEquals(0xF003F, KEY_ALL_ACCESS.value());
		// The hive handle is the 32-bit constant 0x80000001 sign-extended to a long.
		assertEquals(0xFFFFFFFF80000001L, HKEY_CURRENT_USER.value());
	}
}
