// Stand-in for the RTA framework's log configuration interface (implemented by the ti.rta adapters).
package com.ti.dvt.rta.interfaces;

import java.util.BitSet;

public interface ILogConfig {
    enum Status {
        ALWAYS_OFF, ALWAYS_ON, RUNTIME_OFF, RUNTIME_ON
    }

    BitSet toBitSet();

    Status getLevelStatus(String level);

    void setLevelStatus(String level, Status status);

    String[] getLogLevels();
}
