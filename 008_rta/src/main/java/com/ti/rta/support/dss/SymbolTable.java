package com.ti.rta.support.dss;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.scripting.DebugSession;

import xdc.rov.ISymbolTable;

/**
 * This is a direct implementation of the ISymbolTable interface in RTA using
 * the DebugSession
 * 
 */
public class SymbolTable implements ISymbolTable {

	// ---------------------------------------------------------------------------
	// Private fields
	// ---------------------------------------------------------------------------

	private DebugSession session; // DebugSession used to read and write any memory location

	/**
	 * This is the constructor for the class
	 * 
	 * @param session
	 */
	public SymbolTable(DebugSession session) {
		this.session = session;
	}

	/**
	 * Returns ISA information for the CPU on which analysis is to be performed
	 * 
	 * @return ISA
	 */
	public int getISA() {
		try {
			return this.session.getMajorISA();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns the address of the named symbol in the CPU
	 * 
	 * @param name
	 * @return value
	 */
	public long getSymbolValue(String name) {
		try {
			return session.symbol.getAddress(name);

		} catch (ScriptingException e) {
			return -1; // invalid address
		}
	}

	/**
	 * Looks for the string values in the Symbol table
	 * 
	 * @param value
	 * @return value
	 */
	public String[] lookupDataSymbol(long value) {

		String[] symbols = null;
		// Use CPU page as 1(Real Mode)
		int cpuPage = session.memory.getPage(1);

		try {
			// Look for the symbol in current cpuPage's symbol table
			symbols = session.symbol.lookupSymbols(cpuPage, value);

		} catch (Exception e) {
			return new String[0];
		}

		// if symbol was not found in current page and current page is not page 0
		if ((symbols.length == 0) && (cpuPage != 0)) {
			try {
				// look for symbol in page 0
				symbols = session.symbol.lookupSymbols(0, value);

			} catch (Exception e) {
				return new String[0];
			}
		}

		return symbols;
	}

	/**
	 * Looks for the string values in the Symbol table
	 * 
	 * @param value
	 * @return value
	 */
	public String[] lookupFuncName(long value) {

		String[] symbols = null;
		// CPU Page 0: Global symbol address space
		try {
			// Try to find the symbol using page 0, global symbol address space
			symbols = session.symbol.lookupSymbols(0, value);

		} catch (Exception e) {
			return new String[0];
		}

		// CPU Page 1: Real Mode
		int cpuPage = session.memory.getPage(1);

		// If symbol not found on page 0, try to find the symbol on current page
		if ((symbols.length == 0) && (cpuPage != 0)) {
			try {
				// Look for the symbol in current cpuPage's symbol table
				symbols = session.symbol.lookupSymbols(cpuPage, value);

			} catch (Exception e) {
				return new String[0];
			}
		}

		return symbols;
	}
}
