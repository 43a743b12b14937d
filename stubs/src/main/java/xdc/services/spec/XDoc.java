// Stand-in for the XDC tools' spec database xdc.services.spec.XDoc: the documentation of a spec node
// (first sentence as summary, the whole text as details).
package xdc.services.spec;

public class XDoc {
    private final String qualName;
    private final String text;

    XDoc(String qualName, String text) {
        this.qualName = qualName;
        this.text = text == null ? "" : text;
    }

    public String getQualName() {
        return qualName;
    }

    public String getSummary() {
        int dot = text.indexOf(". ");
        return dot < 0 ? text : text.substring(0, dot + 1);
    }

    public String getDetails() {
        return text;
    }
}
