// Stand-in for the XDC tools' spec database xdc.services.spec.Node: one named node of a package
// spec (package, unit, declaration), read by BrowserSession from the package's spec file.
package xdc.services.spec;

import java.util.ArrayList;
import java.util.List;

public class Node {
    protected String name;
    protected Node parent;
    protected List<Node> children = new ArrayList<Node>();
    protected String doc = "";
    protected boolean meta;
    protected BrowserSession session;

    protected Node(String name, Node parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            session = parent.session;
        }
    }

    public String getName() {
        return name;
    }

    /** Dotted name: the parent's qualified name and this name. */
    public String getQualName() {
        return parent == null ? name : parent.getQualName() + "." + name;
    }

    public Node getParent() {
        return parent;
    }

    @SuppressWarnings("rawtypes")
    public List getChildren() {
        return children;
    }

    public String getXmlTag() {
        return "decl";
    }

    public boolean isMod() {
        return false;
    }

    public boolean isMeta() {
        return meta;
    }

    public XDoc makeXDoc() {
        return new XDoc(getQualName(), doc);
    }

    /** The first sentence of the node's documentation. */
    public String getSummary() {
        return makeXDoc().getSummary();
    }

    /** Name of the package this node belongs to. */
    public String getPkgName() {
        Node n = this;
        while (n != null && !(n instanceof Pkg)) {
            n = n.parent;
        }
        return n == null ? null : n.name;
    }

    public BrowserSession getSession() {
        return session;
    }

    @Override
    public String toString() {
        return getQualName();
    }
}
