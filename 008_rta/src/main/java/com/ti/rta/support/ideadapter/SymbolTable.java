package com.ti.rta.support.ideadapter;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import xdc.rov.ISymbolTable;

/**
 * This is a direct implementation of the ISymbolTable interface in RTA using
 * the IDEAdapter
 * 
 */
public class SymbolTable implements ISymbolTable {

	// ---------------------------------------------------------------------------
	// Private fields
	// ---------------------------------------------------------------------------

	private IDECPU device; // IDEAdapter used to read and write any memory location
	static public String traceEnable = System.getProperty("xdc.rov.traceEnable");

	/**
	 * This is the constructor for the class
	 * 
	 * @param cpu
	 */
	public SymbolTable(IDECPU cpu) {
		this.device = cpu;
	}

	/**
	 * Returns ISA information for the CPU on which analysis is to be performed
	 * 
	 * @return ISA
	 */
	public int getISA() {
		return device.getCPUSubFamily();
	}

	/** Returns the symbol package for the symbols **/
	private ISymbolPackage getSymbolPackage() {
		SymbolManager mgr = SymbolManager.get();

		return mgr.getSymbolPackage(null, this.device);
	}

	/**
	 * Returns the address of the named symbol in the CPU
	 * 
	 * @param name
	 * @return value
	 */
	public long getSymbolValue(String name) {
		ISymbolPackage sym = null;
		ISymbol target = null;

		try {
			sym = getSymbolPackage();
			target = sym.getSymbolByName(name);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		if (target == null) {
			debugPrint("Symbol: " + name + " not found.");
			return -1;
		} else {
			debugPrint("Symbol: " + name + " Address: " + target.getAbsoluteValue());
		}

		return target.getAbsoluteValue();
	}

	/**
	 * Looks for the string values in the Symbol table
	 * 
	 * @param address
	 * @return value
	 */
	public String[] lookupDataSymbol(long address) {
		String symbols[] = getDataSymbols(address);

		if (symbols.length != 0) {
			return symbols;
		}

		return getProgramSymbols(address);
	}

	/**
	 * Looks for the string values in the Symbol table
	 * 
	 * @param address
	 * @return value
	 */
	public String[] lookupFuncName(long address) {
		String symbols[] = getProgramSymbols(address);

		if (symbols.length != 0) {
			return symbols;
		}

		return getDataSymbols(address);
	}

	private String[] getDataSymbols(long address) {
		ISymbolPackage sym = getSymbolPackage();
		if (sym == null) {
			return new String[0];
		}
		ISymbol[] symbol = sym.getSymbolByAddress(address, true);

		if (symbol == null) {
			return new String[0];
		}

		String[] parsedSymbol = new String[symbol.length];

		for (int i = 0; i < symbol.length; i++) {
			parsedSymbol[i] = symbol[i].getSymbolName();
		}

		return parsedSymbol;
	}

	private String[] getProgramSymbols(long address) {
		ISymbolPackage sym = getSymbolPackage();
		if (sym == null) {
			return new String[0];
		}
		ISymbol symbol = sym.getFunctionSymbolByAddress(address, -1L, true);

		if (symbol != null) {
			String[] symbols = new String[1];

			symbols[0] = symbol.getSymbolName();
			return symbols;
		}

		return new String[0];
	}

	/**
	 * Prints debug messages
	 */
	public static void debugPrint(String msg) {
		if ((traceEnable != null) && traceEnable.equals("true")) {
			System.out.println("[SymbolTable] " + msg);
		}
	}
}
