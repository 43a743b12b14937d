// Stand-in for the xdc tools' RTA mixed-mode decoder: decodes the records of a run-mode packet (logger id below
// the number of loggers: records in order) or of a LoggerBuf buffer read in stop mode (id offset by the number of
// loggers: the buffer's slots, empty ones - sequence number 0 - left out, oldest first).
package xdc.rta;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MixedDecoder {

    private final MetaData meta;
    private final Decoder decoder;

    public MixedDecoder(MetaData meta, Decoder decoder) {
        this.meta = meta;
        this.decoder = decoder;
    }

    public HostEvent[] decode(byte[] buf, int off, int len, int loggerId) {
        int rec = meta.getTargetEventRecSize();
        boolean stopMode = loggerId >= meta.getLoggerNames().length;
        List<HostEvent> res = new ArrayList<HostEvent>();
        for (int p = off; p + rec <= off + len; p += rec) {
            HostEvent ev = decoder.apply(buf, p);
            if (!stopMode || ev.sequenceNum != 0) {
                res.add(ev);
            }
        }
        if (stopMode) {
            res.sort(Comparator.comparingLong(e -> e.sequenceNum));
        }
        return res.toArray(new HostEvent[0]);
    }
}
