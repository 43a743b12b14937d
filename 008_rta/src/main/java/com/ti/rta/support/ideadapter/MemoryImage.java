package com.ti.rta.support.ideadapter;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import xdc.rov.IMemoryImage;
import xdc.rov.Sections;

/**
 * This class implements IMemoryImage interface for RTA frontend tool, using
 * IDEAdapter to read all the target memory and get CPU program sections
 */
public class MemoryImage implements IMemoryImage {

	// ---------------------------------------------------------------------------
    // Private fields
    // ---------------------------------------------------------------------------

	private IDECPU device; // IDEAdapter used to read target memory
	private Sections sections;  // target program memory sections


	static private boolean traceEnable = false;
    static {
        final String enable = System.getProperty("xdc.rov.traceEnable");
        MemoryImage.traceEnable = (enable != null) && (enable.equals("true"));
    }

	public MemoryImage(IDECPU dev) {
		this.device = dev;
		initSections();
	}

	/**
	 * Reads a MAU (Min Addressable Unit) from CPU
	 * 
	 * @param buf         stores data read from CPU
	 * @param addr        starting address from which to read data
	 * @param maus        count of MAUs of data to be read
	 * @return boolean    true: if read successfully else false
	 * @throws Exception
	 */
	public boolean readMaus(int[] buf, long addr, int maus) throws Exception {
		short page = 1;

		if (page >= this.device.getMemoryPages().length) {
            // use page 0 if page 1 is not available
            page = 0;
		}

		// Get the page MAU size for target
		int bitsPerWord = this.device.getAddressableDataSizeInBits(page);
		int offsetMode = 0;

		if (bitsPerWord == 8) {
			offsetMode = 0;
		} else if (bitsPerWord == 16) {
			offsetMode = 1;
		} else {
			throw new Exception("Unsupported MAU size: " + bitsPerWord + " bits.");
		}

		// read memory using IDEAdapter
		int rc = this.device.readMemory(addr, page, offsetMode, buf);

		if (rc == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns RTA Sections, an array of all memory regions to which CPU's program
	 * and data is loaded
	 */
	public Sections getSections() {
		return sections;
	}

	/**
	 * Get the sections from the symbol package and add the program and data
	 * sections to the Sections table
	 */
	private void initSections() {
		ISymbolPackage sym = null;

		SymbolManager mgr = SymbolManager.get();

		sym = mgr.getSymbolPackage(null, device);

		sections = new Sections();

		if (sym != null) {
			debugPrint("Number of sections: " + sym.getNumSections());
			for (int i = 0; i < sym.getNumSections(); i++) {
				String name = sym.getSectionName(i);

				if (name != null) {
					long address = sym.getSectionAddress(i);
					long length = sym.getSectionLength(i);
					String msg = "#" + i + " " + sym.getSectionName(i) + ": 0x" + Integer.toHexString((int)address) + " length: " + length;

					// Add program or data sections (exclude all other sections)
					if (name.equals(".text") || sym.isDataSection(i)) {
						debugPrint(msg);
						sections.addSection(address, length);
					} else {
						debugPrint("Excluding: " + msg);
					}
				} else {
					debugPrint("Section name was null");
				}
			}
		} else {
			debugPrint("ISymbolPackage was null.");
		}
	}

	/**
	 * Prints memory read related debug messages, if trace is enabled
	 */
   public static void debugPrint(String msg)
   {
       if (traceEnable) {
	       System.out.println("[MemoryReader] " + msg);
       }
   }
}
