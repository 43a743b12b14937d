package com.ti.rta.support.file;

import java.io.IOException;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

import xdc.rta.IFileLocator;
import xdc.rta.Recap;

/**
 * FileLookup implements the helper class and instance of the class which can be 
 * used to locate a file on the local file system.
 */
@SuppressWarnings("restriction")
public class FileLookup implements IFileLocator {

	// ---------------------------------------------------------
    // Private Members
    // ---------------------------------------------------------

	private static final FileLookup INSTANCE = new FileLookup();

	// ---------------------------------------------------------
    // Public functions
    // ---------------------------------------------------------

	protected FileLookup() {
    }

    public static FileLookup getInstance() {
        return INSTANCE;
    }

    /**
     * Locates a recap using this class as the file locator.
     *
     * @param recapName the recap name
     * @param evmName the target name
     * @return the located recap
     * @throws Exception
     */
    public static String locateRecap(String recapName, String evmName) throws Exception {
		IFileLocator[] locators = { FileLookup.getInstance() };
		return Recap.locateRecap(recapName, evmName, locators);
    }
    
	/**
	 * Finds the canonical path of the file through the common source lookup
	 * director
	 * 
	 * @param fileName
	 * @return file path, or null if not found
	 */
	public String findFile(String fileName) {

		ISourceLookupDirector lookupDir = CDebugCorePlugin.getDefault().getCommonSourceLookupDirector();

		Object[] objs = null;

		try {
			// Find the reference for the file in the lookup director
			objs = lookupDir.findSourceElements(fileName);
		} catch (CoreException e1) {
			e1.printStackTrace();

			return null;
		}

		if ((objs == null) || (objs.length == 0)) {
			return null;
		}

		String fileNamePath = null;

		for (int i = 0; i < objs.length; i++) {
			Object obj = objs[i];

			if (obj instanceof LocalFileStorage) {
				try {
					fileNamePath = ((LocalFileStorage) obj).getFile().getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();

					return null;
				}
			} else {
				System.out.println("FileLookup - Received result of type " + obj.getClass());
			}
		}

		return fileNamePath; 
	}
}
