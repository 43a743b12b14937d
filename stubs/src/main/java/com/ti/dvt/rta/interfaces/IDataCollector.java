// Stand-in for the RTA framework's data collector interface (implemented by the ti.rta adapters).
package com.ti.dvt.rta.interfaces;

import java.io.IOException;

public interface IDataCollector {
    int available() throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;

    void close() throws IOException;

    void initialize() throws Exception;

    void stop() throws Exception;

    void terminate() throws Exception;
}
