/*
 * Adapts an IDataTransport to IDataCollector: availability, reads, initialization and termination
 * go straight to the transport, while close and stop do nothing.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;

import java.io.IOException;

import xdc.rta.IDataTransport;

public class RunModeDataCollector implements IDataCollector
{
    /**
     * Transport set once by the constructor; every forwarding method uses it, so it must not be
     * null.
     */
    IDataTransport data;

    public RunModeDataCollector(IDataTransport data)
    {
        this.data = data;
    }

    @Override
    public int available() throws IOException
    {
        return data.available();
    }

    @Override
    public void close() throws IOException
    {
    }

    @Override
    public void initialize() throws Exception
    {
        try
        {
            data.initialize();
        }
        catch(Exception e)
        {
            // Report the failure and pass it on to the caller.
            System.out.println("Caught exception calling data.initialize: " + e);
            e.printStackTrace();
            // Rethrown after logging so the caller can still see that initialization failed.
            throw e;
        }
    }

    @Override
    public int read(byte[] arr, int off, int len) throws IOException
    {
        return data.read(arr, off, len);
    }

    @Override
    public void stop() throws Exception
    {
    }
    @Override
    public void terminate() throws Exception
    {
        data.terminate();
    }
}
