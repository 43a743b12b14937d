// Stand-in for the xdc tools' LoggerBuf reader: reads the raw buffer of a LoggerBuf logger from target memory
// (the logger's buffer symbol and length from the recap) as bytes in target order.
package xdc.runtime;

import xdc.rov.ISymbolTable;
import xdc.rov.MemoryImage;
import xdc.rov.TargetType;
import xdc.rta.MetaData;

public class LoggerBufDecoder {

    private final MemoryImage mem;
    private final ISymbolTable symbols;
    private final MetaData meta;

    public LoggerBufDecoder(MemoryImage mem, ISymbolTable symbols, MetaData meta) {
        this.mem = mem;
        this.symbols = symbols;
        this.meta = meta;
    }

    /** The bytes of logger i's buffer; MemoryImage.AbortedException if the read was aborted. */
    public byte[] readBuffer(int i) throws Exception {
        MetaData.Logger l = meta.getLogger(i);
        long addr = symbols.getSymbolValue(l.buffer);
        if (addr == -1) {
            throw new Exception("Symbol " + l.buffer + " of logger " + l.name + " not found");
        }
        int[] maus = mem.readMaus(addr, l.length);
        int n = Math.max(1, meta.getBitsPerChar() / 8);
        boolean big = meta.getEndianess() == TargetType.Endianess.BIG;
        byte[] res = new byte[maus.length * n];
        for (int m = 0; m < maus.length; m++) {
            for (int b = 0; b < n; b++) {
                res[m * n + (big ? n - 1 - b : b)] = (byte) (maus[m] >>> (8 * b));
            }
        }
        return res;
    }
}
