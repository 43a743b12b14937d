/*
 * Connects to a target from the description file given as the only argument, builds a stop-mode
 * collector and an XDC data collector over it, and prints each decoded event. The CPU's event
 * listener forwards halt and run events to the collector, and initialize is called before the halt
 * event is fired. The loop reads packets made of a header followed by that many record bytes. It
 * stops once no data has arrived for one second.
 */
package ti.rta.example;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.dvt.rta.interfaces.IDecoder;
import com.ti.rta.support.ideadapter.MemoryImage;
import com.ti.rta.support.ideadapter.SymbolTable;

import ti.rta.StopModeDataCollector;
import ti.rta.XDCDataCollector;
import ti.rta.XDCDecoder;
import ti.rta.XDCMetaData;
import ti.rta.XDCRecord;
import xdc.rta.MetaData;
import xdc.rta.MixedDecoder;
import xdc.runtime.LoggerBufDecoder;

/**
 * Does the RTA host's part for a stop-mode session: opens the debugger on a target description, reads the
 * program's recap, builds the adapters, halts the target and prints the decoded events of every logger.
 * Usage: StopModeExample target-description.xml
 */
public class StopModeExample {

    public static void main(String[] args) throws Exception {
        TargetFile target = new TargetFile(args[0]);
        IDECPU cpu = new IDECPU(target);
        XDCMetaData metaData = new XDCMetaData(new DebugSession(target));
        MetaData meta = metaData.getMetaData();
        xdc.rov.MemoryImage mem = new xdc.rov.MemoryImage(new MemoryImage(cpu));
        StopModeDataCollector stopMode = new StopModeDataCollector(mem, meta,
                new LoggerBufDecoder(mem, new SymbolTable(cpu), meta));
        XDCDecoder decoder = new XDCDecoder(metaData);
        int numLoggers = meta.getLoggerNames().length;
        // The stop-mode collector is passed twice, as the data source and as the event listener of
        // the XDC collector.
        XDCDataCollector dc = new XDCDataCollector(stopMode, stopMode, meta,
                new MixedDecoder(meta, decoder.decoder), decoder.decoder, numLoggers);
        // Event codes are forwarded as the CPU reports them: 2 goes to onHalt and 3 goes to onRun.
        cpu.addEventListener(event -> {
            if (event == 2) {
                dc.onHalt();
            } else if (event == 3) {
                dc.onRun();
            }
        });
        dc.initialize();
        cpu.fireEvent(2); // CPU_HALTED

        // Each header field is one target argument wide, so a header is 2 * a bytes: the logger
        // id, then the record byte count.
        int a = meta.getTargetArgSize();
        long idle = System.currentTimeMillis();
        while (System.currentTimeMillis() - idle < 1000) {
            if (dc.available() == 0) {
                Thread.sleep(20);
                continue;
            }
            byte[] header = new byte[2 * a];
            dc.read(header, 0, header.length);
            int loggerId = (int) decoder.decodeBytes(header, 0, a, true);
            // The second header field gives the byte length of the records that follow.
            byte[] recs = new byte[(int) decoder.decodeBytes(header, a, a, true)];
            dc.read(recs, 0, recs.length);
            // Records have a fixed size, so stepping by getTargetEventRecSize visits each record
            // in the packet.
            for (int off = 0; off < recs.length; off += meta.getTargetEventRecSize()) {
                IDecoder.LogEvent ev = decoder.decode(loggerId, recs, off);
                System.out.println(meta.getLoggerNames()[loggerId] + " #" + ev.getSequenceNum() + " t=" + ev.getTimestamp()
                        + " " + ((XDCRecord) ev).getModuleName() + " " + ev.getEventName() + ": "
                        + ev.getFormattedMsg());
            }
            // The idle clock restarts only after a packet, so the loop ends one second after the
            // last data.
            idle = System.currentTimeMillis();
        }
        dc.terminate();
    }
}
