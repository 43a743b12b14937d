// Stand-in for the debugger's symbol manager API: one symbol of the loaded program.
package com.ti.dvt.symbolmanager;

public interface ISymbol {
    long getAbsoluteValue();
    String getSymbolName();
}
