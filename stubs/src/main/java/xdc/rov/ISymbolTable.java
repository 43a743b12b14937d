// Stand-in for the xdc tools' ROV symbol table interface (implemented by the target-access adapters).
package xdc.rov;

public interface ISymbolTable {
    int getISA();

    long getSymbolValue(String name);

    String[] lookupDataSymbol(long addr);

    String[] lookupFuncName(long addr);
}
