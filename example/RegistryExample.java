/*
 * Opens HKEY_CURRENT_USER\Software and creates a RegistryExample key under it. It writes a string,
 * an integer and a byte array value to that key, then prints each value's name, type and data and
 * the name of each Software subkey. Finally it closes the new key and removes it again.
 */
import com.lanronia.javautils.win32.registry.*;
import java.util.Arrays;
import java.util.Iterator;

public class RegistryExample {
	public static void main(String[] args) throws RegistryKeyException {
		RegistryKey software = new RegistryKeyImpl(EnumHKey.HKEY_CURRENT_USER).createOrOpenKey("Software", EnumKeyAccess.KEY_ALL_ACCESS);
		// createKey throws RegistryKeyException if RegistryExample already exists, for instance
		// when an earlier run stopped before the delete at the end.
		RegistryKey example = software.createKey("RegistryExample", EnumKeyAccess.KEY_ALL_ACCESS);
		example.setValue("Greeting", "Hello, registry");
		example.setValue("Answer", 42);
		example.setValue("Bytes", new byte[] {1, 2, 3});
		for (Iterator values = example.valueIterator(); values.hasNext();) {
			RegistryValueIterator.RegValueData value = (RegistryValueIterator.RegValueData) values.next();
			// deepToString prints the byte array's elements, giving lines such as [Bytes,
			// REG_BINARY, [1, 2, 3]] instead of an array reference.
			System.out.println(Arrays.deepToString(new Object[] {value.getName(), value.getValueType(), value.getValue()}));
		}
		for (Iterator subkeys = software.subkeyIterator(); subkeys.hasNext();)
			System.out.println("Subkey of Software: " + ((RegistryKeyIterator.RegKeyData) subkeys.next()).getName());
		example.closeKey();
		// The branch delete also removes any subkeys that were added beneath RegistryExample.
		software.deleteKeyAndSubkeys("RegistryExample");
	}
}
