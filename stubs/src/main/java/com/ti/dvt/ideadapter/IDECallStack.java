// Stand-in for the debugger's call stack parser: registers and frames from the target description.
package com.ti.dvt.ideadapter;

import java.util.HashMap;
import java.util.Map;

public class IDECallStack {

    public interface IIDERegisterContext {
        void clear();
        void fetch(String[] ids);
        long get(String id);
        void set(String id, long value);
    }

    private final TargetFile target;

    public IDECallStack(TargetFile target) {
        this.target = target;
    }

    /** A register set; fetch copies the named registers from the target. */
    public IIDERegisterContext createRegisterContext() {
        return new IIDERegisterContext() {
            private final Map<String, Long> regs = new HashMap<String, Long>();
            public void clear() { regs.clear(); }
            public void fetch(String[] ids) {
                for (String id : ids) {
                    Long v = target.getRegisters().get(id);
                    if (v != null) {
                        regs.put(id, v);
                    }
                }
            }
            public long get(String id) { Long v = regs.get(id); return v == null ? 0 : v; }
            public void set(String id, long value) { regs.put(id, value); }
        };
    }

    /** One line a frame, innermost first: "function() at file:line, PC = 0x...". */
    public String getStackTrace(IIDERegisterContext context) {
        StringBuilder sb = new StringBuilder();
        for (TargetFile.Frame f : target.getFrames()) {
            sb.append(f.function).append("() at ").append(f.file).append(':').append(f.line)
              .append(", PC = 0x").append(Long.toHexString(f.pc)).append('\n');
        }
        return sb.toString();
    }
}
