// Stand-in for the debugger's CPU adapter: a target described by a TargetFile. Its state (connected, halted)
// follows the events fired through fireEvent, which a host uses in place of a real debugger.
package com.ti.dvt.ideadapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IDECPU {

    /** Debugger events: 0 SYMBOLS_LOADED, 1 SYMBOLS_UNLOADED, 2 CPU_HALTED, 3 CPU_RUNNING, 4 CPU_BREAKPOINT_HIT,
     *  5 CPU_CONNECTED, 6 CPU_DISCONNECTED, 7 CPU_RESET, 8 CPU_PROGRAM_LOADED, 9 CPU_RESTART,
     *  10 CPU_START_PROGRAM_LOADING, 11 CPU_DISCONNECTING, 12 CPU_ON_MEMORY_UPDATE, 13 CPU_EXT_MEMORY_CHANGE,
     *  14 CPU_ON_FATAL. */
    public interface IIDECPUEventListener {
        void onIDECPUEvent(int eventType);
    }

    private final TargetFile target;
    private final List<IIDECPUEventListener> listeners = new CopyOnWriteArrayList<IIDECPUEventListener>();
    private volatile boolean connected, suspended = true;

    public IDECPU(TargetFile target) {
        this.target = target;
        this.connected = target.isConnected();
    }

    public TargetFile getTarget() {
        return target;
    }

    public void addEventListener(IIDECPUEventListener l) {
        listeners.add(l);
    }

    public void removeEventListener(IIDECPUEventListener l) {
        listeners.remove(l);
    }

    /** Updates the state for the event and tells every listener. */
    public void fireEvent(int eventType) {
        switch (eventType) {
        case 2: case 4: suspended = true; break;
        case 3: suspended = false; break;
        case 5: connected = true; break;
        case 6: connected = false; break;
        }
        for (IIDECPUEventListener l : listeners) {
            l.onIDECPUEvent(eventType);
        }
    }

    public boolean isTargetConnected() {
        return connected;
    }

    public boolean isTargetSuspended() {
        return suspended;
    }

    public int getCPUSubFamily() {
        return target.getISA();
    }

    public IDECallStack getCallStack() {
        return new IDECallStack(target);
    }

    /** One memory page: the description's single address space. */
    public int[] getMemoryPages() {
        return new int[] { 0 };
    }

    public int getAddressableDataSizeInBits(int page) {
        return target.getBitsPerChar();
    }

    /** Fills buf with the MAUs from addr on; 0 on success, 1 if a MAU is not in the description. */
    public int readMemory(long addr, int page, int offsetMode, int[] buf) {
        for (int i = 0; i < buf.length; i++) {
            Integer m = target.mau(addr + i);
            if (m == null) {
                return 1;
            }
            buf[i] = m;
        }
        return 0;
    }
}
