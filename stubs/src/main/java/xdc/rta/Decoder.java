// Stand-in for the xdc tools' RTA record decoder: turns the bytes of a log record into a HostEvent and back, in
// the layout the meta data gives (MetaData.getTargetEventRecSize).
package xdc.rta;

import xdc.rov.TargetEncoder;

public class Decoder {

    private final MetaData meta;
    private final TargetEncoder enc;

    public Decoder(MetaData meta) {
        this.meta = meta;
        this.enc = new TargetEncoder(meta.getEndianess(), meta.getBitsPerChar());
    }

    /** Decodes the record at buf[off]. */
    public HostEvent apply(byte[] buf, int off) {
        int a = meta.getTargetArgSize();
        HostEvent ev = new HostEvent(meta);
        ev.timestamp = (decodeBytes(buf, off, a, false) << (8 * a)) | decodeBytes(buf, off + a, a, false);
        ev.sequenceNum = decodeBytes(buf, off + 2 * a, a, false);
        long evt = decodeBytes(buf, off + 3 * a, a, false);
        ev.eventId = (int) (evt >>> 16);
        ev.moduleId = (int) (evt & 0xffff);
        ev.args = new long[meta.getEventArgs()];
        for (int i = 0; i < ev.args.length; i++) {
            ev.args[i] = decodeBytes(buf, off + (4 + i) * a, a, false);
        }
        return ev;
    }

    public long decodeBytes(byte[] buf, int off, int len, boolean signed) {
        return enc.decodeBytes(buf, off, len, signed);
    }

    public int getTargetEventRecSize() {
        return meta.getTargetEventRecSize();
    }

    public void encodeArg(byte[] buf, int off, int value, int nBytes) {
        enc.encodeBytes(buf, off, value, nBytes);
    }

    /** Writes ev as a record at buf[off]. */
    public void encode(HostEvent ev, byte[] buf, int off) {
        int a = meta.getTargetArgSize();
        enc.encodeBytes(buf, off, ev.timestamp >>> (8 * a), a);
        enc.encodeBytes(buf, off + a, ev.timestamp, a);
        enc.encodeBytes(buf, off + 2 * a, ev.sequenceNum, a);
        enc.encodeBytes(buf, off + 3 * a, ((long) ev.eventId << 16) | ev.moduleId, a);
        for (int i = 0; i < meta.getEventArgs(); i++) {
            enc.encodeBytes(buf, off + (4 + i) * a, i < ev.args.length ? ev.args[i] : 0, a);
        }
    }
}
