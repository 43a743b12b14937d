package com.ti.rta.support.dss;

import com.ti.debug.engine.scripting.DebugSession;

import xdc.rov.IMemoryImage;
import xdc.rov.Sections;

/**
 * This class implements IMemoryImage interface for RTA frontend tool, on top of
 * DebugSession for reading all the target memory and getting CPU program
 * sections
 */
public class MemoryImage implements IMemoryImage {

	// ---------------------------------------------------------------------------
	// Private fields
	// ---------------------------------------------------------------------------

	DebugSession session; // DebugSession used to read target memory

	// all memory regions for the target are considered to be unified for RTA
	private Sections sections;

	private int bitsPerChar;

	public MemoryImage(DebugSession session, int maus) {
		this.session = session;
		bitsPerChar = maus;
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
	public boolean readMaus(int buf[], long addr, int maus) throws Exception {
		// Using CPU page as 1, all modules have been loaded into this page
		int cpuPage = session.memory.getPage(1);

		// read memory word by word
		long[] values = session.memory.readData(cpuPage, addr, bitsPerChar, maus, false);

		// copy this memory content to RTA buffer passed
		for (int i = 0; i < values.length; i++) {
			buf[i] = (int) values[i];
		}

		return true;
	}

	/**
	 * Returns RTA Sections, an array of all memory regions to which CPU's program
	 * and data is loaded
	 */
	public Sections getSections() {
		return sections;
	}

	/**
	 * RTA reporting framework needs a memory range (any valid memory location), so
	 * add a single section for entire memory and initialize
	 */
	private void initSections() {
		sections = new Sections();
		sections.addSection(0L, Long.MAX_VALUE);
	}
}
