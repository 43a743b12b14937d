// Stand-in for the xdc tools' RTA host event: one decoded log record.
package xdc.rta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostEvent {

    private static final Pattern SPEC = Pattern.compile("%([-+ 0#]*\\d*)([diuxXoscp%])");

    public long timestamp;
    public long sequenceNum;
    public int eventId;
    public int moduleId;
    public long[] args;
    private final MetaData meta;

    public HostEvent(MetaData meta) {
        this.meta = meta;
    }

    public String getEventName() {
        MetaData.Event e = meta.event(eventId);
        return e == null ? "event " + eventId : e.name;
    }

    public String getModuleName() {
        MetaData.Module m = meta.module(moduleId);
        return m == null ? "module " + moduleId : m.name;
    }

    public String getFormatStr() {
        MetaData.Event e = meta.event(eventId);
        return e == null ? "" : e.msg;
    }

    public int getRecordSize() {
        return meta.getTargetEventRecSize();
    }

    /** The format string with its conversions filled from the args in order (%s and %p show the address). */
    public String getEventMsg() {
        Matcher m = SPEC.matcher(getFormatStr());
        StringBuffer sb = new StringBuffer();
        int arg = 0;
        int bits = 8 * meta.getTargetArgSize();
        while (m.find()) {
            char c = m.group(2).charAt(0);
            String text;
            if (c == '%') {
                text = "%";
            } else {
                long v = arg < args.length ? args[arg++] : 0;
                long u = bits < 64 ? v & ((1L << bits) - 1) : v;
                switch (c) {
                case 'd': case 'i': text = String.format("%" + m.group(1) + "d", bits < 64 ? (u << (64 - bits)) >> (64 - bits) : v); break;
                case 'c': text = String.valueOf((char) u); break;
                case 's': case 'p': text = "0x" + Long.toHexString(u); break;
                case 'u': text = String.format("%" + m.group(1) + "d", u); break;
                default: text = String.format("%" + m.group(1) + c, u);
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
