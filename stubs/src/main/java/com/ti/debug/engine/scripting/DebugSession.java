// Stand-in for the debug scripting session: symbols and memory of the target description (TargetFile).
package com.ti.debug.engine.scripting;

import java.util.ArrayList;
import java.util.List;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.ideadapter.TargetFile;

public class DebugSession {

    public final Symbol symbol;
    public final Memory memory;
    private final TargetFile target;

    public DebugSession(TargetFile target) {
        this.target = target;
        this.symbol = new Symbol();
        this.memory = new Memory();
    }

    public int getMajorISA() {
        return target.getISA();
    }

    public class Symbol {
        public long getAddress(String name) throws ScriptingException {
            TargetFile.Symbol s = target.findSymbol(name);
            if (s == null) {
                throw new ScriptingException("Symbol not found: " + name);
            }
            return s.address;
        }

        /** Names of the symbols at exactly addr (the description has one page for all). */
        public String[] lookupSymbols(int page, long addr) {
            List<String> res = new ArrayList<String>();
            for (TargetFile.Symbol s : target.getSymbols()) {
                if (s.address == addr) {
                    res.add(s.name);
                }
            }
            return res.toArray(new String[0]);
        }

        public String getSymbolFileName() {
            return target.getSymbolFileName();
        }
    }

    public class Memory {
        /** The page number for a page type; the description has only page 0. */
        public int getPage(int type) {
            return 0;
        }

        /** Reads count values of bits bits each from addr in the target's byte order. */
        public long[] readData(int page, long addr, int bits, int count, boolean signed) {
            int maus = Math.max(1, bits / target.getBitsPerChar());
            long[] res = new long[count];
            for (int i = 0; i < count; i++) {
                res[i] = target.read(addr + (long) i * maus, maus, signed);
            }
            return res;
        }
    }
}
