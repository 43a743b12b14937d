package org.eclipse.rtsc.xdctools.model.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.utils.Breaker;
import org.eclipse.rtsc.xdctools.model.parser.utils.Printer;

/**
 * A run of script lines about one object: the statements that define it and assign its
 * properties, with the comment and blank lines in front of them.
 */
public class ScriptPacket implements IScriptPacket {

    private ConfigScriptFile csf;
    private int start;
    private TreeSet<Statement> statements = new TreeSet<Statement>();

    /** The object the packet is about (the first statement's main node). */
    IScriptNode object;

    /**
     * Returns the property path of a model object relative to its module or instance, as
     * written in a script: "count", "arr[2]", "map[\"key\"]" or "s.field".
     */
    public static String getPropName(ModelObject mo) {
        ModelObject modInst = ModelObject.findParentModInst(mo);
        String name = "";
        for (ModelObject o = mo; o != null && o != modInst; o = o.getParent()) {
            String n = o.getName();
            if (o instanceof ModelElement) {
                n = n.matches("\\d+") ? "[" + n + "]" : "[\"" + n + "\"]";
            }
            name = n + (name.length() == 0 || name.startsWith("[") ? "" : ".") + name;
        }
        return (name);
    }

    @Override
    public void initialize(ConfigScriptFile cfg, int start) {
        this.csf = cfg;
        this.start = start;
    }

    @Override
    public IScriptFile getScriptFile() {
        return (csf);
    }

    @Override
    public int getStart() {
        return (start);
    }

    @Override
    public void setStart(int start) {
        this.start = start;
    }

    /** Lines from the packet's start to the end of its last statement. */
    @Override
    public int getLength() {
        if (statements.isEmpty()) {
            return (0);
        }
        Statement last = statements.last();
        return (last.lineNo + last.numLines - start);
    }

    @Override
    public void parsePacketScript() {
        List<String> lines = csf.getLines();
        int end = start + getLength();
        for (Statement s : getStatements()) {
            removeStatementOnly(s);
        }
        StringBuilder text = new StringBuilder();
        for (int i = start; i < end; i++) {
            text.append(lines.get(i)).append("\n");
        }
        for (Breaker b = new Breaker(text.toString()); b.hasMore(); b.next()) {
            Statement s = csf.parseStatement(b.getText(), start + b.getLineNumber() - 1);
            if (s != null) {
                addStatement(s);
            }
        }
    }

    @Override
    public void printPacket() {
        System.out.println("packet at line " + (start + 1) + ", " + getLength() + " lines");
        for (Statement s : statements) {
            System.out.println("  " + s);
        }
    }

    @Override
    public boolean isLineInPacket(int lineNo) {
        return (lineNo >= start && lineNo < start + getLength());
    }

    @Override
    public Statement findStatement(int lineNo) {
        for (Statement s : statements) {
            if (lineNo >= s.lineNo && lineNo < s.lineNo + s.numLines) {
                return (s);
            }
        }
        return (null);
    }

    @Override
    public void removeStatement(int lineNo) {
        Statement s = findStatement(lineNo);
        if (s != null) {
            removeStatement(s);
        }
    }

    @Override
    public int getStatementCount() {
        return (statements.size());
    }

    @Override
    public void addStatement(Statement stmt) {
        stmt.setPacket(this);
        statements.add(stmt);
    }

    /** Removes the statement from the packet and its lines from the script. */
    @Override
    public void removeStatement(Statement stmt) {
        if (statements.contains(stmt)) {
            removeStatementOnly(stmt);
            csf.removeLines(stmt.lineNo, stmt.numLines);
        }
    }

    private void removeStatementOnly(Statement stmt) {
        statements.remove(stmt);
        stmt.unlink();
        csf.forget(stmt);
    }

    @Override
    public boolean containsStatement(Statement stmt) {
        return (statements.contains(stmt));
    }

    @Override
    public Statement[] getStatements() {
        return (statements.toArray(new Statement[statements.size()]));
    }

    @Override
    public boolean isNodeInPkt(IScriptNode node) {
        return (isOutNode(node));
    }

    @Override
    public ArrayList<Statement> getCreateDependencies(IScriptNode node) {
        ArrayList<Statement> res = new ArrayList<Statement>();
        for (Statement s : statements) {
            if (s.getOp() == Statement.OP_CREATE
                    && (List.of(s.getDefs()).contains(node) || List.of(s.getRefs()).contains(node))) {
                res.add(s);
            }
        }
        return (res);
    }

    @Override
    public boolean isInNode(IScriptNode obj) {
        return (List.of(getInNodes()).contains(obj));
    }

    @Override
    public boolean isOutNode(IScriptNode obj) {
        return (List.of(getOutNodes()).contains(obj));
    }

    /** Nodes the packet's statements use and do not define themselves. */
    @Override
    public IScriptNode[] getInNodes() {
        LinkedHashSet<IScriptNode> in = new LinkedHashSet<IScriptNode>();
        for (Statement s : statements) {
            in.addAll(List.of(s.getRefs()));
        }
        in.removeAll(List.of(getOutNodes()));
        return (in.toArray(new IScriptNode[in.size()]));
    }

    @Override
    public IScriptNode[] getOutNodes() {
        LinkedHashSet<IScriptNode> out = new LinkedHashSet<IScriptNode>();
        for (Statement s : statements) {
            out.addAll(List.of(s.getDefs()));
        }
        return (out.toArray(new IScriptNode[out.size()]));
    }

    /** Lines of the packet that hold no statement (comments and blank lines). */
    @Override
    public Integer[] getComments() {
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (int i = start; i < start + getLength(); i++) {
            if (findStatement(i) == null) {
                res.add(i);
            }
        }
        return (res.toArray(new Integer[res.size()]));
    }

    /** Lines of the packet that hold statements. */
    @Override
    public Integer[] getScript() {
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (int i = start; i < start + getLength(); i++) {
            if (findStatement(i) != null) {
                res.add(i);
            }
        }
        return (res.toArray(new Integer[res.size()]));
    }

    @Override
    public String genScriptLine(Statement stmt) {
        return (stmt.getTree() == null ? stmt.getText().trim() : Printer.toString(stmt.getTree()));
    }

    @Override
    public String[] genPacketScript() {
        ArrayList<String> res = new ArrayList<String>();
        for (Statement s : statements) {
            res.add(genScriptLine(s));
        }
        return (res.toArray(new String[res.size()]));
    }

    /**
     * Adds a statement for a node at the end of the packet: for op {@link Statement#OP_USE}
     * <code>var argv[0] = xdc.useModule('type');</code>, {@link Statement#OP_CREATE}
     * <code>var name = argv[0].create(argv[1..]);</code>, {@link Statement#OP_PARAMS}
     * <code>var name = new argv[0].Params();</code>, {@link Statement#OP_ASSIGN}
     * <code>argv[0].name = argv[1];</code>; then the script is parsed again.
     */
    @Override
    public void addScript(ConfigScriptFile cfg, IModelNode cfg_node, int op, String type,
            Object[] argv) {
        String line;
        switch (op) {
        case Statement.OP_USE:
            line = "var " + argv[0] + " = xdc.useModule('" + type + "');";
            break;
        case Statement.OP_CREATE: {
            StringBuilder args = new StringBuilder();
            for (int i = 1; i < argv.length; i++) {
                args.append(i > 1 ? ", " : "").append(argv[i]);
            }
            line = "var " + cfg_node.getName() + " = " + argv[0] + ".create(" + args + ");";
            break;
        }
        case Statement.OP_PARAMS:
            line = "var " + cfg_node.getName() + " = new " + argv[0] + ".Params();";
            break;
        default:
            line = argv[0] + "." + cfg_node.getName() + " = " + argv[1] + ";";
            break;
        }
        cfg.insertLines(start + getLength(), List.of(line));
        cfg.parseConfigFile(false);
    }

    /**
     * Replaces the packet's statements, but those on the lines declLines, by the declarations
     * and the script lines argv, then parses the script again.
     */
    @Override
    public void updatePacket(List<String> argv, List<String> declarations,
            List<Integer> declLines) {
        Statement[] old = getStatements();
        for (int i = old.length - 1; i >= 0; i--) {
            if (declLines == null || !declLines.contains(old[i].lineNo)) {
                removeStatement(old[i]);
            }
        }
        ArrayList<String> text = new ArrayList<String>();
        if (declarations != null) {
            text.addAll(declarations);
        }
        text.addAll(argv);
        csf.insertLines(start + getLength(), text);
        csf.parseConfigFile(false);
    }
}
