// Stand-in for the debugger's symbol manager API: the symbols and sections of the program loaded on a CPU,
// answered from the target description (TargetFile).
package com.ti.dvt.symbolmanager;

import java.util.List;

import com.ti.dvt.ideadapter.TargetFile;

public class ISymbolPackage {

    private final TargetFile target;

    public ISymbolPackage(TargetFile target) {
        this.target = target;
    }

    /** The loaded symbol files: the target's program. */
    public TargetFile[] getSymbolFiles() {
        return target.getSymbolFileName().isEmpty() ? new TargetFile[0] : new TargetFile[] { target };
    }

    public ISymbol getSymbolByName(String name) {
        return target.findSymbol(name);
    }

    /** Data (or code, if dataOnly is false) symbols at exactly address, or null if none. */
    public ISymbol[] getSymbolByAddress(long address, boolean dataOnly) {
        List<TargetFile.Symbol> syms = target.symbolsAt(address, dataOnly);
        return syms.isEmpty() ? null : syms.toArray(new ISymbol[0]);
    }

    /** The function holding address, or null. */
    public ISymbol getFunctionSymbolByAddress(long address, long context, boolean exact) {
        return target.functionAt(address);
    }

    public int getNumSections() {
        return target.getSections().size();
    }

    public String getSectionName(int i) {
        return target.getSections().get(i).name;
    }

    public long getSectionAddress(int i) {
        return target.getSections().get(i).base;
    }

    public long getSectionLength(int i) {
        return target.getSections().get(i).length;
    }

    public boolean isDataSection(int i) {
        return target.getSections().get(i).data;
    }
}
