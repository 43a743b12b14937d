/*
 * Drives the ti.rta control layer over metadata read through a debug session from the test
 * resource app.target.xml. Asynchronous log-config reads and writes answer through an
 * IControl.IAsyncResponse, and the initial config is expected to stay untouched by writes. Levels
 * fixed at configuration and unknown modules come back as error strings. A second test checks how
 * a 16-character diag mask maps to statuses and back to a bit set.
 */
package ti.rta;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.dvt.rta.interfaces.IControl;
import com.ti.dvt.rta.interfaces.ILogConfig.Status;

import xdc.rta.Control;
import xdc.rta.DiagConfig;
import xdc.rta.MetaData;

class ControlTest {

    /**
     * Collects one asynchronous answer; the latch opens on done or on setError, so await also
     * returns for failures, with value left null.
     */
    static class Answer implements IControl.IAsyncResponse {
        final CountDownLatch latch = new CountDownLatch(1);
        Class<?> type;
        Object value;
        String error;
        public void setResponseType(Class<?> t) { type = t; }
        /**
         * Fails the test if a response arrives before its type was announced.
         */
        public void setResponse(Object r) { assertNotNull(type, "type before value"); value = r; }
        public void setError(String e) { error = e; latch.countDown(); }
        public void done() { latch.countDown(); }
        Answer await() throws InterruptedException {
            // Fails instead of hanging when no answer comes within five seconds.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    void controlAnswersLogConfigRequests() throws Exception {
        MetaData meta = new XDCMetaData(new DebugSession(new TargetFile(
                getClass().getResource("/app.target.xml").getPath()))).getMetaData();
        XDCControl control = new XDCControl(new Control(meta), meta);
        Answer get = new Answer();
        control.getLogConfig(get, "xdc.runtime.Main");
        XDCLogConfig cfg = (XDCLogConfig) get.await().value;
        assertEquals(XDCLogConfig.class, get.type);
        assertEquals(Status.RUNTIME_OFF, cfg.getLevelStatus("User1"));

        cfg.setLevelStatus("User1", Status.RUNTIME_ON);
        Answer set = new Answer();
        control.setLogConfig(set, "xdc.runtime.Main", cfg);
        assertNull(set.await().error);
        Answer again = new Answer();
        control.getLogConfig(again, "xdc.runtime.Main");
        assertEquals(Status.RUNTIME_ON, ((XDCLogConfig) again.await().value).getLevelStatus("User1"));
        // The initial config is expected to keep RUNTIME_OFF despite the runtime write above.
        assertEquals(Status.RUNTIME_OFF, control.getInitialLogConfig("xdc.runtime.Main").getLevelStatus("User1"));

        cfg.setLevelStatus("Lifecycle", Status.ALWAYS_ON); // fixed at configuration
        Answer refused = new Answer();
        control.setLogConfig(refused, "xdc.runtime.Main", cfg);
        // Lifecycle is diag level 2, the third mask character as the mapping test shows, hence the
        // index in the message.
        assertEquals("Diag level 2 of xdc.runtime.Main is fixed at configuration", refused.await().error);
        Answer unknown = new Answer();
        control.getLogConfig(unknown, "no.Such");
        assertEquals("Unknown module no.Such", unknown.await().error);
    }

    @Test
    void logConfigMapsLevelsAndStatuses() {
        // Characters 0 to 3 at positions 0 to 3 give ALWAYS_OFF, ALWAYS_ON, RUNTIME_OFF and
        // RUNTIME_ON for Entry, Exit, Lifecycle and Internal.
        DiagConfig diags = new DiagConfig("0123000000000000");
        XDCLogConfig cfg = new XDCLogConfig(diags);
        assertEquals(Status.ALWAYS_OFF, cfg.getLevelStatus("Entry"));
        assertEquals(Status.ALWAYS_ON, cfg.getLevelStatus("Exit"));
        assertEquals(Status.RUNTIME_OFF, cfg.getLevelStatus("Lifecycle"));
        assertEquals(Status.RUNTIME_ON, cfg.getLevelStatus("Internal"));
        cfg.setLevelStatus("User8", Status.RUNTIME_ON);
        cfg.setLevelStatus("Assert", Status.ALWAYS_ON);
        assertEquals(3, diags.getDiag(15));
        assertEquals(1, diags.getDiag(4));
        // After the writes, User8 (position 15) holds 3 and Assert (position 4) holds 1, so the
        // set bits are the positions holding 1 or 3: 1, 3, 4 and 15.
        assertEquals("{1, 3, 4, 15}", cfg.toBitSet().toString());
    }
}
