/*
 * Loads the two native libraries once, when the class is initialized, and records whether every
 * load succeeded. The registry classes call checkLibs before any native call, so a failed load
 * surfaces as a RuntimeException there.
 */
package com.lanronia.javautils.win32;

public final class DLLLoader {
	static {
		// Make sure the native code has been loaded
		String[]	libraries = getNativeLibraryNames();
		// True only when bootloader.lib.dir is set; the names then hold full file paths for
		// System.load. For example, "etutilsd" becomes "C:\libs\etutilsd.dll" on Windows.
		boolean		bMapped = mapLibraryNames(libraries);
		nativeLibrariesLoaded = loadLibraries(libraries, !bMapped);
	}

	private static String[] getNativeLibraryNames() {
		return new String[] {"etutilsd", "etutilsproxyd"};
	}

	private static boolean mapLibraryNames(String[] libraryNames) {
		String	libPrefix = System.getProperty("bootloader.lib.dir");

		// Map each library name with the path given by bootloader
		if (libPrefix != null) {
			String fileSep = System.getProperty("file.separator");

			if (!libPrefix.endsWith(fileSep))
				libPrefix += fileSep;

			for (int i = 0; i < libraryNames.length; i++)
				libraryNames[i] = libPrefix + System.mapLibraryName(libraryNames[i]);

			return true;
		} else
			return false;
	}

	private static boolean loadLibraries(String[] libraryNames, boolean useLibraryPath) {
		boolean	bLoaded = true;

		// Load each library
		for (int i = 0; bLoaded && i < libraryNames.length; i++) {
			try {
				if (useLibraryPath)
					System.loadLibrary(libraryNames[i]);
				else
					System.load(libraryNames[i]);
			} catch (Throwable e) {
				bLoaded = false;
				System.err.println("Unable to load " + libraryNames[i] + " or one of its dependents:");
				e.printStackTrace();
			}
		}

		return bLoaded;
	}

	public static void checkLibs() {
		if (!nativeLibrariesLoaded)
			throw new RuntimeException();
	}

	private static boolean	nativeLibrariesLoaded;

	private DLLLoader() {}
}
