/*
 * Exercises the RTA adapters against a target description file. XDCMetaData reads the program's
 * recap, XDCDecoder turns a raw record into an event, and XDCDataCollector repacks packets from a
 * run-mode transport or a stop-mode collector. One fixed buffer of two records is the test data.
 * It is fed in directly for run mode and read from target memory after a halt for stop mode.
 * Packets are checked as header bytes followed by record bytes, using the collectors' available
 * and read calls.
 */
package ti.rta;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.rta.support.ideadapter.MemoryImage;
import com.ti.rta.support.ideadapter.SymbolTable;

import xdc.rta.IDataTransport;
import xdc.rta.MetaData;
import xdc.rta.MixedDecoder;
import xdc.runtime.LoggerBufDecoder;

class AdaptersTest {

    /**
     * Resolved from the test classpath; each test builds its own session from it.
     */
    static final String TARGET = AdaptersTest.class.getResource("/app.target.xml").getPath();

    // the two records of RTASystemLog's buffer as app.target.xml holds them (sequence 2, then 1)
    static final byte[] RECORDS = bytes("00 00 00 00 00 12 00 00 02 00 00 00 02 00 02 00 00 10 00 20 00 20 00 20 "
            + "00 00 00 00 00 10 00 00 01 00 00 00 01 00 01 00 07 00 00 00 0f 00 00 00");

    static byte[] bytes(String hex) {
        // After trimming, the hex tokens are split on runs of spaces; each one is parsed in base
        // 16 and narrowed to a byte.
        String[] t = hex.trim().split(" +");
        byte[] b = new byte[t.length];
        for (int i = 0; i < t.length; i++) {
            b[i] = (byte) Integer.parseInt(t[i], 16);
        }
        return b;
    }

    static byte[] read(com.ti.dvt.rta.interfaces.IDataCollector dc, int n) throws IOException {
        byte[] b = new byte[n];
        // Asks for n bytes in a single read and returns the array as it was filled.
        dc.read(b, 0, n);
        return b;
    }

    XDCMetaData metaData() throws Exception {
        return new XDCMetaData(new DebugSession(new TargetFile(TARGET)));
    }

    @Test
    void metaDataReadsTheRecapAndTheDecoderDecodesARecord() throws Exception {
        XDCMetaData md = metaData();
        assertArrayEquals(new String[] { "RTASystemLog", "RTASupportLog" }, md.getLoggerNames());
        assertEquals(LoggerType.Support, md.lookupLoggerType("RTASupportLog"));
        assertEquals("RTASystemLog", md.lookupModuleLogger("ti.sysbios.knl.Task"));
        // A record is 24 bytes, so offset 24 in the decode below is the second of the two records.
        assertEquals(24, md.getRecordSize(1));
        XDCRecord ev = (XDCRecord) new XDCDecoder(md).decode(0, RECORDS, 24);
        assertEquals(1, ev.getSequenceNum());
        assertEquals(0x1000, ev.getTimestamp());
        assertEquals("xdc.runtime.Log.L_info", ev.getEventName());
        assertEquals("xdc.runtime.Main", ev.getModuleName());
        assertEquals("counter = 7, flags 0xf", ev.getFormattedMsg());
    }

    @Test
    void dataCollectorRepacksARunModePacket() throws Exception {
        MetaData meta = metaData().getMetaData();
        xdc.rta.Decoder dec = new xdc.rta.Decoder(meta);
        // A run-mode packet is 8 header bytes, written by encodeArg as two 4-byte fields, followed
        // by the records.
        byte[] packet = new byte[8 + RECORDS.length];
        dec.encodeArg(packet, 0, 1, 4); // logger 1
        dec.encodeArg(packet, 4, RECORDS.length, 4);
        System.arraycopy(RECORDS, 0, packet, 8, RECORDS.length);
        ByteArrayInputStream in = new ByteArrayInputStream(packet);
        // A transport over the in-memory packet; available and read pass straight through to the
        // stream.
        IDataTransport transport = new IDataTransport() {
            public int available() { return in.available(); }
            public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
            public void initialize() {}
            public void terminate() {}
        };
        // No event listener is given in run mode, and 2 is the logger count.
        XDCDataCollector dc = new XDCDataCollector(new RunModeDataCollector(transport), null, meta,
                new MixedDecoder(meta, dec), dec, 2);
        // The whole packet is available at once: 8 header bytes plus 48 record bytes.
        assertEquals(8 + 48, dc.available());
        assertArrayEquals(bytes("01 00 00 00 30 00 00 00"), read(dc, 8));
        assertArrayEquals(RECORDS, read(dc, 48)); // run mode: every record, in order
        // Once the packet is consumed, a further read throws IOException.
        assertThrows(IOException.class, () -> dc.read(new byte[1], 0, 1));
    }

    @Test
    void runModeTransportThatFailsToStartFailsTheCollector() throws Exception {
        MetaData meta = metaData().getMetaData();
        xdc.rta.Decoder dec = new xdc.rta.Decoder(meta);
        IDataTransport transport = new IDataTransport() {
            public int available() { return 0; }
            public int read(byte[] b, int off, int len) { return 0; }
            // The transport's initialize fails, and the collector's initialize is expected to pass
            // on the same exception and message.
            public void initialize() throws Exception { throw new IOException("no target connection"); }
            public void terminate() {}
        };
        XDCDataCollector dc = new XDCDataCollector(new RunModeDataCollector(transport), null, meta,
                new MixedDecoder(meta, dec), dec, 2);
        assertEquals("no target connection", assertThrows(IOException.class, dc::initialize).getMessage());
    }

    @Test
    void stopModeQueuesEachLoggerBufferAfterAHalt() throws Exception {
        MetaData meta = metaData().getMetaData();
        IDECPU cpu = new IDECPU(new TargetFile(TARGET));
        xdc.rov.MemoryImage mem = new xdc.rov.MemoryImage(new MemoryImage(cpu));
        // Reads the logger buffers from the target memory image and decodes them with the target's
        // symbol table.
        StopModeDataCollector smdc = new StopModeDataCollector(mem, meta,
                new LoggerBufDecoder(mem, new SymbolTable(cpu), meta));
        smdc.initialize();
        // Auto refresh is turned off, so the halt alone queues nothing.
        smdc.setAutoRefreshEnabled(false);
        smdc.onHalt();
        // Waits so that any read started by the halt would have had time to queue data.
        Thread.sleep(200);
        assertEquals(0, smdc.available()); // no read without auto refresh until asked
        // An explicit refresh queues the buffers even with auto refresh off.
        smdc.refreshNow();
        // the support log first, ids offset by the number of loggers (2)
        assertArrayEquals(bytes("03 00 00 00 18 00 00 00"), read(smdc, 8));
        // The support buffer is empty, so its record reads back as 24 zero bytes.
        assertArrayEquals(new byte[24], read(smdc, 24));
        assertArrayEquals(bytes("02 00 00 00 30 00 00 00"), read(smdc, 8));
        // The system log's records come back unchanged, in buffer order.
        assertArrayEquals(RECORDS, read(smdc, 48));

        // repacked: the empty support buffer gives nothing, the system log's records come oldest first
        xdc.rta.Decoder dec = new xdc.rta.Decoder(meta);
        // With auto refresh on, this halt queues the buffers again.
        smdc.setAutoRefreshEnabled(true);
        smdc.onHalt();
        XDCDataCollector dc = new XDCDataCollector(smdc, smdc, meta, new MixedDecoder(meta, dec), dec, 2);
        Thread.sleep(200);
        assertEquals(0, dc.available()); // first packet: the support log
        // The next call reports the system log's repacked packet: 8 header bytes plus 48 record
        // bytes.
        assertEquals(8 + 48, dc.available());
        byte[] out = read(dc, 56);
        assertArrayEquals(bytes("00 00 00 00 30 00 00 00"), Arrays.copyOf(out, 8));
        // Oldest first: the first output record is the second record of the buffer, bytes 24 to
        // 48.
        assertArrayEquals(Arrays.copyOfRange(RECORDS, 24, 48), Arrays.copyOfRange(out, 8, 32));
        // Ends the stop-mode session that both collectors read from.
        smdc.terminate();
    }
}
