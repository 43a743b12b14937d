// Stand-in for the debugger's symbol manager: hands out the symbol package of a CPU's loaded program.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

public class SymbolManager {

    private static final SymbolManager INSTANCE = new SymbolManager();

    public static SymbolManager get() {
        return INSTANCE;
    }

    /** The symbols of the program loaded on cpu, or null when no program is loaded. */
    public ISymbolPackage getSymbolPackage(Object context, IDECPU cpu) {
        return cpu.getTarget().isLoaded() ? new ISymbolPackage(cpu.getTarget()) : null;
    }
}
