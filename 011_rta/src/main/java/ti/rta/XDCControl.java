/*
 * Bridges the host IControl interface to an xdc.rta Control and its MetaData. Requests answered by
 * the target wrap the caller's IAsyncResponse in an XDCResponse and hand it to Control, so results
 * arrive later through that wrapper. Queries the static metadata can answer, such as the initial
 * log config and the mapping between loggers and modules, return at once from MetaData.
 * XDCResponse turns a DiagConfig reply into an XDCLogConfig, but only after setResponseType has
 * named DiagConfig as the response type. Polling rate, logging state, initialize and stop have
 * empty bodies.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IControl;
import com.ti.dvt.rta.interfaces.ILogConfig;

import java.io.IOException;

import xdc.rta.Control;
import xdc.rta.DiagConfig;
import xdc.rta.MetaData;

public class XDCControl implements IControl
{
    Control control;
    MetaData meta;

    public XDCControl(Control control, MetaData meta)
    {
        this.control = control;
        this.meta = meta;
    }

    @Override
    public void close() throws IOException
    {
    }

    @Override
    public void disableLogging(IAsyncResponse resp, String module)
    {
        RTAFactory.debugPrint("Control - Disabling logging for "+module);
        control.disableLogging(new XDCResponse(resp),module);
    }

    @Override
    public void enableLogging(IAsyncResponse resp, String module)
    {
        RTAFactory.debugPrint("Control - Enabling logging for "+module);
        control.enableLogging(new XDCResponse(resp),module);
    }

    @Override
    public void getLoggingState(IAsyncResponse resp, String module)
    {
    }

    @Override
    public void getCPUSpeed(IAsyncResponse resp)
    {
        control.getCPUSpeed(new XDCResponse(resp));
    }

    @Override
    public ILogConfig getInitialLogConfig(String module)
    {
        RTAFactory.debugPrint("Control - Getting initial log config for "+module);
        DiagConfig config = meta.getModuleDiagConfig(module);
        // Built from the configuration held in the metadata, with no target request; the live
        // configuration comes instead from getLogConfig through XDCResponse.
        return new XDCLogConfig(config);
    }

    @Override
    public void getLogConfig(IAsyncResponse resp, String module) throws Exception
    {
        RTAFactory.debugPrint("Control - Requesting runtime log config for "+module);
        control.getLogConfig(new XDCResponse(resp), module);
    }

    @Override
    public String[] getLoggersModules(String logger)
    {
        return meta.getLoggersModules(logger);
    }

    @Override
    public String getModuleLogger(String module)
    {
        return meta.getModuleLogger(module);
    }

    @Override
    public void getPollingRate(IAsyncResponse resp)
    {
    }

    @Override
    public boolean hasDiagsMask(String module)
    {
        return control.hasDiagsMask(module);
    }

    @Override
    public void initialize() throws Exception
    {
    }

    @Override
    public void resetLogger(IAsyncResponse resp, String module)
    {
        control.resetLogger(new XDCResponse(resp), module);
    }

    @Override
    public void setLogConfig(IAsyncResponse resp, String module, ILogConfig config) throws Exception
    {
        // Casting config requires an XDCLogConfig, and any other ILogConfig throws
        // ClassCastException; its wrapped DiagConfig is sent as is, so changes made through
        // setLevelStatus are what reach the target.
        RTAFactory.debugPrint("Control - Sending request to modify runtime log config for "+module);
        ((XDCLogConfig)config).printConfig();
        control.setLogConfig(new XDCResponse(resp), module, ((XDCLogConfig)config).toDiagConfig());
    }

    @Override
    public void terminate() throws Exception
    {
    	// A null control is tolerated here, so terminate succeeds even when no Control was
    	// supplied.
    	if(control != null){
    		control.terminate();
    	}
    }

    @Override
    public void setPollingRate(IAsyncResponse resp, int rate)
    {
    }

    @Override
    public void stop() throws Exception
    {
    }

    /**
     * Passes Control callbacks on to the host response object, changing only DiagConfig results.
     */
    public class XDCResponse implements Control.IControlResponse
    {
        IAsyncResponse resp;
        /**
         * Set by setResponseType when the reply type is DiagConfig; setResponse reads it to decide
         * whether to wrap the reply, so the type must be set first.
         */
        boolean logConfig = false;
        public XDCResponse(IAsyncResponse resp)
        {
            this.resp = resp;
        }
        @Override
        public void done()
        {
            resp.done();
        }
        @Override
        public void setError(String err)
        {
            resp.setError(err);
        }
        @Override
        public void setResponse(Object resp2)
        {
            // For example, after setResponseType(DiagConfig.class), a DiagConfig reply reaches the
            // caller as an XDCLogConfig; with any other type the object is passed on unchanged.
            if(logConfig)
            {
                XDCLogConfig config = new XDCLogConfig((DiagConfig)resp2);
                RTAFactory.debugPrint("Control - Responding with a log configuration...");
                resp.setResponse(config);
            }
            else
            {
                resp.setResponse(resp2);
            }
        }
        @Override
        public void setResponseType(Class<?> responseType)
        {
            // An exact class comparison, so only DiagConfig itself is mapped and a subclass goes
            // through unchanged.
            if(responseType == DiagConfig.class){
               resp.setResponseType(XDCLogConfig.class);
               logConfig = true;
            }
            else{
                resp.setResponseType(responseType);
            }
        }
    }
}
