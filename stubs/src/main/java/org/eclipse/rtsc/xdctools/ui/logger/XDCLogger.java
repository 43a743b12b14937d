// Stand-in for the XDC tools UI plug-in's org.eclipse.rtsc.xdctools.ui.logger.XDCLogger: static trace
// and error logging over java.util.logging.
package org.eclipse.rtsc.xdctools.ui.logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class XDCLogger {
    private static final Logger LOG = Logger.getLogger("org.eclipse.rtsc.xdctools");
    private static Handler fileHandler;

    private XDCLogger() {
    }

    public static void setTraceLevel(Level level) {
        LOG.setLevel(level);
    }

    public static void DebugTrace(String msg) {
        LOG.fine(msg);
    }

    public static void LogException(Exception e) {
        LOG.log(Level.WARNING, String.valueOf(e.getMessage()), e);
    }

    public static Handler addFileHandler(String dir, String file, boolean append) {
        try {
            FileHandler h = new FileHandler(new File(dir, file).getPath(), append);
            h.setFormatter(new SimpleFormatter());
            return h;
        } catch (IOException e) {
            LOG.log(Level.WARNING, "cannot open log file " + file, e);
            return null;
        }
    }

    public static void setFileHandler(Handler handler) {
        if (fileHandler != null) {
            LOG.removeHandler(fileHandler);
            fileHandler.close();
        }
        fileHandler = handler;
        if (handler != null) {
            LOG.addHandler(handler);
        }
    }

    public static void Entering(String cls, String method) {
        LOG.entering(cls, method);
    }

    public static void Entering(String cls, String method, Object param) {
        LOG.entering(cls, method, param);
    }

    public static void Entering(String cls, String method, Object[] params) {
        LOG.entering(cls, method, params);
    }

    public static void Exiting(String cls, String method) {
        LOG.exiting(cls, method);
    }

    public static void Exiting(String cls, String method, Object result) {
        LOG.exiting(cls, method, result);
    }

    public static void Trace(String msg, Level level) {
        LOG.log(level, msg);
    }

    /** Logs the message of a key with one binding. */
    public static void Trace(Level level, String key, Object binding) {
        Trace(level, key, new Object[] { binding });
    }

    /** Logs the message of a key; the bindings fill its {n} places. */
    public static void Trace(Level level, String key, Object[] bindings) {
        LOG.log(level, bindings == null ? key : key + " " + Arrays.toString(bindings));
    }
}
