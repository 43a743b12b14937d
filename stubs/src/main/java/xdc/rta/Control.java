// Stand-in for the xdc tools' RTA control: the runtime logging controls of the target's modules. It keeps each
// module's runtime diags, starting from the recap's, and answers every request asynchronously on its own thread:
// setResponseType before setResponse, then done(), or setError(message).
package xdc.rta;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Control {

    public interface IControlResponse {
        void done();
        void setError(String err);
        void setResponse(Object resp);
        void setResponseType(Class<?> type);
    }

    private interface Request {
        void answer(IControlResponse resp) throws Exception;
    }

    private final MetaData meta;
    private final Map<String, DiagConfig> runtime = new HashMap<String, DiagConfig>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RTA control");
        t.setDaemon(true);
        return t;
    });

    public Control(MetaData meta) {
        this.meta = meta;
    }

    private synchronized DiagConfig diags(String module) throws Exception {
        DiagConfig d = runtime.get(module);
        if (d == null) {
            d = meta.getModuleDiagConfig(module);
            if (d == null) {
                throw new Exception("Unknown module " + module);
            }
            runtime.put(module, d);
        }
        return d;
    }

    private void submit(IControlResponse resp, Request req) {
        thread.execute(() -> {
            try {
                req.answer(resp);
                resp.done();
            } catch (Exception e) {
                resp.setError(e.getMessage());
            }
        });
    }

    /** Turns the module's runtime-controlled levels from (value) "from" to "to". */
    private void switchLevels(IControlResponse resp, String module, int from, int to) {
        submit(resp, r -> {
            DiagConfig d = diags(module);
            for (int i = 0; i < 16; i++) {
                if (d.getDiag(i) == from) {
                    d.setDiag(i, to);
                }
            }
        });
    }

    public void enableLogging(IControlResponse resp, String module) {
        switchLevels(resp, module, 2, 3);
    }

    public void disableLogging(IControlResponse resp, String module) {
        switchLevels(resp, module, 3, 2);
    }

    /** The CPU speed in Hz from the recap. */
    public void getCPUSpeed(IControlResponse resp) {
        submit(resp, r -> {
            r.setResponseType(Long.class);
            r.setResponse(meta.getCPUSpeed());
        });
    }

    public void resetLogger(IControlResponse resp, String logger) {
        submit(resp, r -> {
            if (meta.lookupLoggerId(logger) < 0) {
                throw new Exception("Unknown logger " + logger);
            }
        });
    }

    /** True if some level of the module can be switched at run time. */
    public boolean hasDiagsMask(String module) {
        DiagConfig d = meta.getModuleDiagConfig(module);
        for (int i = 0; d != null && i < 16; i++) {
            if (d.getDiag(i) >= 2) {
                return true;
            }
        }
        return false;
    }

    public void getLogConfig(IControlResponse resp, String module) throws Exception {
        submit(resp, r -> {
            DiagConfig d = diags(module).copy();
            r.setResponseType(DiagConfig.class);
            r.setResponse(d);
        });
    }

    /** Sets the module's runtime levels; a level fixed at configuration (ALWAYS_*) cannot change. */
    public void setLogConfig(IControlResponse resp, String module, DiagConfig config) throws Exception {
        submit(resp, r -> {
            DiagConfig d = diags(module);
            for (int i = 0; i < 16; i++) {
                if (d.getDiag(i) != config.getDiag(i) && (d.getDiag(i) < 2 || config.getDiag(i) < 2)) {
                    throw new Exception("Diag level " + i + " of " + module + " is fixed at configuration");
                }
            }
            for (int i = 0; i < 16; i++) {
                d.setDiag(i, config.getDiag(i));
            }
        });
    }

    public void terminate() throws Exception {
        thread.shutdown();
    }
}
