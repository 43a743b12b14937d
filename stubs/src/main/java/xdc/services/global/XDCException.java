// Stand-in for the XDC tools' xdc.services.global.XDCException: a checked exception with a message id.
package xdc.services.global;

public class XDCException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String id;

    public XDCException(String id, String msg) {
        super(msg);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
