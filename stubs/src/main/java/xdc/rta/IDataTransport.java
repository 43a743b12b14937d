// Stand-in for the xdc tools' RTA run-mode data transport interface.
package xdc.rta;

import java.io.IOException;

public interface IDataTransport {
    int available() throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;

    void initialize() throws Exception;

    void terminate() throws Exception;
}
