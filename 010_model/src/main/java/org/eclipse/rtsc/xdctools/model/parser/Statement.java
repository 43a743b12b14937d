package org.eclipse.rtsc.xdctools.model.parser;

import java.util.ArrayList;

import org.mozilla.javascript.Node;

/**
 * One top-level statement of a configuration script: its first line (0-based), the number of
 * lines it spans, its text and Rhino tree, the script nodes it defines and those it refers to.
 * Statements sort by line.
 */
public class Statement implements Comparable<Statement> {

    /** Kinds of statements ({@link #op}). */
    public static final int OP_OTHER = 0;
    public static final int OP_CREATE = 1;
    public static final int OP_USE = 2;
    public static final int OP_ASSIGN = 3;
    public static final int OP_PARAMS = 4;

    /** first line of the statement in the script, 0-based */
    public int lineNo;

    /** number of script lines the statement spans */
    public int numLines = 1;

    protected int op = OP_OTHER;

    private String text;
    private Node tree;
    private IScriptPacket packet;
    private ArrayList<IScriptNode> defs = new ArrayList<IScriptNode>();
    private ArrayList<IScriptNode> refs = new ArrayList<IScriptNode>();

    public int getOp() {
        return (op);
    }

    public IScriptPacket getPacket() {
        return (packet);
    }

    public void setPacket(IScriptPacket packet) {
        this.packet = packet;
    }

    public String getText() {
        return (text);
    }

    public Node getTree() {
        return (tree);
    }

    void setSource(String text, Node tree, int lineNo, int numLines) {
        this.text = text;
        this.tree = tree;
        this.lineNo = lineNo;
        this.numLines = numLines;
    }

    /** Nodes this statement defines. */
    public IScriptNode[] getDefs() {
        return (defs.toArray(new IScriptNode[defs.size()]));
    }

    /** Nodes this statement uses without defining them. */
    public IScriptNode[] getRefs() {
        return (refs.toArray(new IScriptNode[refs.size()]));
    }

    void addDef(IScriptNode node) {
        if (!defs.contains(node)) {
            defs.add(node);
            node.setDef(this);
        }
    }

    void addRef(IScriptNode node) {
        if (!refs.contains(node) && !defs.contains(node)) {
            refs.add(node);
            node.addRef(this);
        }
    }

    /** Detaches the statement from the nodes it defines and refers to. */
    void unlink() {
        for (IScriptNode n : defs) {
            if (n.getDef() == this) {
                n.setDef(null);
            }
        }
        for (IScriptNode n : refs) {
            n.removeRef(this);
        }
    }

    /** The (0-based) lines the statement spans. */
    public Integer[] getLineNumbers() {
        Integer[] lines = new Integer[numLines];
        for (int i = 0; i < numLines; i++) {
            lines[i] = lineNo + i;
        }
        return (lines);
    }

    /** Line number as shown to the user (1-based). */
    public int getDisplayLineNumber() {
        return (lineNo + 1);
    }

    @Override
    public int compareTo(Statement o) {
        return (lineNo < o.lineNo ? -1 : (lineNo == o.lineNo ? 0 : 1));
    }

    @Override
    public String toString() {
        return (getDisplayLineNumber() + ": " + (text == null ? "" : text.trim()));
    }
}
