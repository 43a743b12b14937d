// Stand-in for the RTA framework's control interface (implemented by the ti.rta adapters).
package com.ti.dvt.rta.interfaces;

import java.io.IOException;

public interface IControl {

    /** Receives the answer of an asynchronous request: type, then value, then done; or an error. */
    interface IAsyncResponse {
        void done();
        void setError(String err);
        void setResponse(Object resp);
        void setResponseType(Class<?> type);
    }

    void close() throws IOException;
    void initialize() throws Exception;
    void stop() throws Exception;
    void terminate() throws Exception;
    void enableLogging(IAsyncResponse resp, String module);
    void disableLogging(IAsyncResponse resp, String module);
    void getLoggingState(IAsyncResponse resp, String module);
    void getCPUSpeed(IAsyncResponse resp);
    ILogConfig getInitialLogConfig(String module);
    void getLogConfig(IAsyncResponse resp, String module) throws Exception;
    void setLogConfig(IAsyncResponse resp, String module, ILogConfig config) throws Exception;
    String[] getLoggersModules(String logger);
    String getModuleLogger(String module);
    void getPollingRate(IAsyncResponse resp);
    void setPollingRate(IAsyncResponse resp, int rate);
    boolean hasDiagsMask(String module);
    void resetLogger(IAsyncResponse resp, String module);
}
