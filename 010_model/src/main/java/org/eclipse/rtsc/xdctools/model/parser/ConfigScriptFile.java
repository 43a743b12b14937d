package org.eclipse.rtsc.xdctools.model.parser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.rtsc.xdctools.model.db.IModelDBProvider;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;
import org.eclipse.rtsc.xdctools.model.parser.utils.Breaker;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.model.parser.utils.Printer;
import org.eclipse.rtsc.xdctools.model.parser.utils.Template;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Token;

/**
 * A configuration script (.cfg) as lines of text and as the model parsed from them: packets of
 * statements, and the script nodes (modules, instances, params, variables, assigned properties)
 * that the statements define and use. Line numbers are 0-based.
 */
public class ConfigScriptFile implements IScriptFile {

    private static final String CAT_PREFIX = "org.eclipse.rtsc.xdctools.model.script:";
    private static final Set<String> KEYWORDS = Set.of("break", "case", "catch", "const",
            "continue", "debugger", "default", "delete", "do", "else", "false", "finally", "for",
            "function", "if", "in", "instanceof", "new", "null", "return", "switch", "this",
            "throw", "true", "try", "typeof", "var", "void", "while", "with", "class", "enum",
            "export", "extends", "import", "super", "let", "yield", "undefined");

    private IModelDBProvider dbProvider;
    private ICfgSessionEditor editor;
    private IModelObjectTreeOwner owner;
    private String cfgFileName;
    private String exeName;

    private ArrayList<String> lines = new ArrayList<String>();
    private ArrayList<IScriptPacket> packets = new ArrayList<IScriptPacket>();
    private ArrayList<Statement> statements = new ArrayList<Statement>();
    private ScriptNode root;
    private ScriptInfoManager scriptInfoManager;

    /** script variables to the nodes they hold */
    private HashMap<String, ScriptNode> vars = new HashMap<String, ScriptNode>();
    /** node ids to nodes (modules, instances, params, variables) */
    private HashMap<String, ScriptNode> nodes = new HashMap<String, ScriptNode>();
    /** instance ids to the params nodes they were created with */
    private HashMap<String, ScriptNode> params = new HashMap<String, ScriptNode>();
    /** model ids to script node ids, from the configuration model */
    private HashMap<String, String> nodeIds = new HashMap<String, String>();

    /**
     * @param dbProvider   gives the spec database (may be null)
     * @param cfgFileName  path of the script file
     * @param exeName      name of the executable the script configures
     */
    public ConfigScriptFile(IModelDBProvider dbProvider, String cfgFileName, String exeName) {
        this.dbProvider = dbProvider;
        this.cfgFileName = cfgFileName;
        this.exeName = exeName;
        clearState();
    }

    /**
     * The script of an editor session: the spec database is the session model's, edits run the
     * script again through the session.
     *
     * @param editor       the editor session
     * @param owner        the owner of the model trees made from the script
     * @param cfgFileName  path of the script file
     * @param exeName      name of the executable the script configures
     */
    public ConfigScriptFile(ICfgSessionEditor editor, IModelObjectTreeOwner owner, String cfgFileName, String exeName) {
        this(editor.getModel(), cfgFileName, exeName);
        this.editor = editor;
        this.owner = owner;
    }

    /** The factory of the model objects made from the script (the session model's). */
    public ModelObjectFactory getFactory() {
        return (editor == null ? null : editor.getModel().getModelObjectFactory());
    }

    /**
     * Parses the script again and runs it on the configuration server (through the editor
     * session), once the change being handled has reached all of the model's listeners.
     */
    public void runBackgroundScript() {
        if (editor != null) {
            editor.getModel().getModelObjectFactory().asyncExec(new Runnable() {
                public void run() {
                    editor.refreshConfigModel(false, false, owner instanceof IJobChangeListener ? (IJobChangeListener) owner : null);
                }
            });
        }
    }

    /**
     * Whether the script can set the values of an object: those of a module (its use is added if
     * need be) or of an instance the script creates.
     */
    public boolean isEditable(ModelObject mo) {
        ModelObject modInst = ModelObject.findParentModInst(mo);
        return (modInst != null && (modInst.isModule() || getNode(getNodeId(modInst.getId())) != null));
    }

    // --------------------------------------------------------------------
    // text
    // --------------------------------------------------------------------

    /** The script's lines; callers may change the list and parse again. */
    public List<String> getLines() {
        return (lines);
    }

    public String getCfgFileName() {
        return (cfgFileName);
    }

    public String getExeName() {
        return (exeName);
    }

    /** The script info of model objects, over the model that gives the spec database. */
    public ScriptInfoManager getScriptInfoManager() {
        if (scriptInfoManager == null) {
            scriptInfoManager = new ScriptInfoManager(dbProvider instanceof Model ? (Model) dbProvider : null);
        }
        return (scriptInfoManager);
    }

    public ModelDB getModelDB() {
        return (dbProvider == null ? null : dbProvider.getModelDB());
    }

    /** Removes n lines at line, moving the statements and packets below them up. */
    void removeLines(int line, int n) {
        for (int i = 0; i < n && line < lines.size(); i++) {
            lines.remove(line);
        }
        shift(line, -n);
    }

    /** Inserts lines in front of line at, moving the statements and packets there down. */
    void insertLines(int at, List<String> text) {
        lines.addAll(Math.min(at, lines.size()), text);
        shift(at - 1, text.size());
    }

    private void shift(int after, int n) {
        for (Statement s : statements) {
            if (s.lineNo > after) {
                s.lineNo += n;
            }
        }
        for (IScriptPacket p : packets) {
            if (p.getStart() > after) {
                p.setStart(p.getStart() + n);
            }
        }
    }

    // --------------------------------------------------------------------
    // parsing
    // --------------------------------------------------------------------

    /** Forgets the parsed model (packets, statements, nodes). */
    public void clearState() {
        if (root != null) {
            root.dispose();
        }
        packets.clear();
        statements.clear();
        vars.clear();
        nodes.clear();
        params.clear();
        root = new ScriptNode(this, cfgFileName, "", null, null, null);
    }

    /** Forgets the parsed model and the node ids merged from the configuration model; the lines are the session's text. */
    public void reset() {
        String text = (editor == null) ? null : editor.getSourceText();
        if (text != null) {
            lines.clear();
            lines.addAll(java.util.Arrays.asList(text.split("\r?\n")));
        }
        clearState();
        nodeIds.clear();
    }

    /**
     * Parses the script into packets, statements and nodes.
     *
     * @param fromFile  read the lines from the script file first
     */
    public void parseConfigFile(boolean fromFile) {
        if (fromFile && cfgFileName != null && new File(cfgFileName).isFile()) {
            try {
                List<String> text = Files.readAllLines(new File(cfgFileName).toPath());
                lines.clear();
                lines.addAll(text);
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        clearState();
        StringBuilder text = new StringBuilder();
        for (String l : lines) {
            text.append(l).append("\n");
        }
        ScriptPacket cur = null;
        int pending = -1;
        for (Breaker b = new Breaker(text.toString()); lines.size() > 0 && b.hasMore(); b.next()) {
            int lineNo = b.getLineNumber() - 1;
            Statement s = parseStatement(b.getText(), lineNo);
            if (s == null) {
                pending = pending < 0 ? lineNo : pending;
                continue;
            }
            IScriptNode object = primaryNode(s);
            if (cur == null || object == null || cur.object != object) {
                cur = new ScriptPacket();
                cur.initialize(this, pending < 0 ? lineNo : pending);
                cur.object = object;
                packets.add(cur);
            }
            cur.addStatement(s);
            pending = -1;
        }
    }

    /** The node a statement is about: what it defines (the owner for a property), else what it uses. */
    private IScriptNode primaryNode(Statement s) {
        IScriptNode[] defs = s.getDefs();
        if (defs.length > 0) {
            return (defs[0] instanceof NodeProperty ? ((NodeProperty) defs[0]).getParent() : defs[0]);
        }
        IScriptNode[] refs = s.getRefs();
        return (refs.length > 0 ? refs[0] : null);
    }

    /**
     * Parses one top-level chunk of script text at the given line into a statement and
     * links it with the nodes it defines and uses; returns null for comments and blank lines.
     */
    Statement parseStatement(String text, int lineNo) {
        Node tree = null;
        try {
            tree = Template.parse(text);
            if (tree.getFirstChild() == null) {
                return (null);
            }
        }
        catch (RuntimeException e) {
            if (text.trim().length() == 0) {
                return (null);
            }
        }
        Statement s = createCall(tree) != null ? new CreateStatement() : new Statement();
        s.setSource(text, tree, lineNo, text.split("\n", -1).length - 1);
        statements.add(s);
        for (Node st = tree == null ? null : tree.getFirstChild(); st != null; st = st.getNext()) {
            analyze(s, st);
        }
        return (s);
    }

    void forget(Statement s) {
        statements.remove(s);
    }

    private void analyze(Statement s, Node st) {
        switch (st.getType()) {
        case Token.VAR:
            for (Node n = st.getFirstChild(); n != null; n = n.getNext()) {
                defineVar(s, n.getString(), n.getFirstChild());
            }
            break;
        case Token.EXPR_RESULT:
        case Token.EXPR_VOID: {
            Node e = st.getFirstChild();
            switch (e.getType()) {
            case Token.SETNAME:
                defineVar(s, e.getFirstChild().getString(), e.getLastChild());
                break;
            case Token.SETPROP:
            case Token.SETELEM:
            case Token.SETPROP_OP:
            case Token.SETELEM_OP:
                assign(s, e);
                break;
            default:
                refs(s, e);
            }
            break;
        }
        default:
            refs(s, st);
        }
    }

    /** Returns the module name of xdc.useModule('name') (use) or xdc.module('name'), else null. */
    private static String moduleCall(Node n, boolean use) {
        if (n != null && n.getType() == Token.CALL) {
            Node f = n.getFirstChild();
            if (f.getType() == Token.GETPROP && f.getFirstChild().getType() == Token.NAME
                    && f.getFirstChild().getString().equals("xdc")
                    && (f.getLastChild().getString().equals("useModule")
                            || !use && f.getLastChild().getString().equals("module"))
                    && f.getNext() != null && f.getNext().getType() == Token.STRING) {
                return (f.getNext().getString());
            }
        }
        return (null);
    }

    /** Returns the call node of M.create(...) in the statement tree's first statement, or null. */
    private static Node createCall(Node tree) {
        Node st = tree == null ? null : tree.getFirstChild();
        Node init = null;
        if (st != null && st.getType() == Token.VAR) {
            init = st.getFirstChild().getFirstChild();
        }
        else if (st != null && (st.getType() == Token.EXPR_RESULT || st.getType() == Token.EXPR_VOID)
                && st.getFirstChild().getType() == Token.SETNAME) {
            init = st.getFirstChild().getLastChild();
        }
        return (isCreate(init) ? init : null);
    }

    private static boolean isCreate(Node init) {
        return (init != null && init.getType() == Token.CALL && init.getFirstChild().getType() == Token.GETPROP
                && init.getFirstChild().getLastChild().getString().equals("create"));
    }

    /** Module node of a module name, created on first use. */
    private ScriptNode module(String qualName) {
        ScriptNode m = nodes.get(qualName);
        if (m == null) {
            m = new ScriptNode(this, qualName, qualName, root, null, new Type(qualName, "Module", getModelDB() == null ? null : getModelDB().findModSpec(qualName)));
            nodes.put(qualName, m);
        }
        return (m);
    }

    /** The node an expression denotes: a script variable or an xdc.useModule/module call. */
    private ScriptNode resolve(Statement s, Node n) {
        if (n.getType() == Token.NAME || n.getType() == Token.BINDNAME) {
            return (vars.get(n.getString()));
        }
        String mod = moduleCall(n, false);
        if (mod != null) {
            ScriptNode m = module(mod);
            if (m.getDef() == null && moduleCall(n, true) != null) {
                s.addDef(m);
            }
            return (m);
        }
        return (null);
    }

    private void defineVar(Statement s, String name, Node init) {
        ScriptNode node = null;
        ScriptNode owner;
        if (init != null && (moduleCall(init, false)) != null) {
            node = resolve(s, init);
            s.op = Statement.OP_USE;
        }
        else if (init != null && init.getType() == Token.NEW
                && init.getFirstChild().getType() == Token.GETPROP
                && init.getFirstChild().getLastChild().getString().equals("Params")
                && (owner = resolve(s, init.getFirstChild().getFirstChild())) != null) {
            node = new ScriptNode(this, name, name, owner, null,
                    new Type(owner.getName() + ".Params", "Params", null));
            s.op = Statement.OP_PARAMS;
        }
        else if (isCreate(init) && (owner = resolve(s, init.getFirstChild().getFirstChild())) != null) {
            node = new ScriptNode(this, name, name, owner, null,
                    new Type(owner.getName(), "Instance", null));
            Node last = init.getLastChild();
            ScriptNode p = last != init.getFirstChild() ? resolve(s, last) : null;
            if (p != null && "Params".equals(p.getTypeCategory())) {
                params.put(name, p);
            }
        }
        if (node == null) {
            node = new ScriptNode(this, name, name, root, null, null);
            node.setValue(init == null ? null : Printer.toString(init));
        }
        if (node.getDef() == null) {
            s.addDef(node);
        }
        else {
            s.addRef(node);
        }
        if (!node.isModule()) {
            nodes.put(node.getId(), node);
        }
        vars.put(name, node);
        if (init != null) {
            refs(s, init);
        }
    }

    /** An assignment to a property of a node defines a property node of that node. */
    private void assign(Statement s, Node e) {
        Node target = e.getFirstChild();
        Node base = target;
        while (base.getType() == Token.GETPROP || base.getType() == Token.GETELEM) {
            base = base.getFirstChild();
        }
        ScriptNode owner = resolve(s, base);
        if (owner == null) {
            refs(s, e);
            return;
        }
        Node sel = target.getNext();
        boolean prop = e.getType() == Token.SETPROP || e.getType() == Token.SETPROP_OP;
        String path = Printer.toString(target) + (prop ? "." + sel.getString() : "[" + Printer.toString(sel) + "]");
        String baseText = Printer.toString(base);
        path = path.substring(baseText.length() + (path.charAt(baseText.length()) == '.' ? 1 : 0));
        Node value = e.getLastChild();
        s.addRef(owner);
        s.addDef(new NodeProperty(this, path, owner, null, null, Printer.toString(value)));
        s.op = Statement.OP_ASSIGN;
        refs(s, target);
        refs(s, value);
    }

    /** Adds the nodes of all names and module calls in a tree as references of the statement. */
    private void refs(Statement s, Node n) {
        ScriptNode node = resolve(s, n);
        if (node != null) {
            s.addRef(node);
            if (n.getType() != Token.CALL) {
                return;
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNext()) {
            refs(s, c);
        }
    }

    // --------------------------------------------------------------------
    // IScriptFile and queries
    // --------------------------------------------------------------------

    public ScriptNode getRootNode() {
        return (root);
    }

    public List<IScriptPacket> getScriptPackets() {
        return (packets);
    }

    @Override
    public IScriptPacket findPacket(Statement stmt) {
        for (IScriptPacket p : packets) {
            if (p.containsStatement(stmt)) {
                return (p);
            }
        }
        return (null);
    }

    /** Removes the packet and its lines from the script. */
    @Override
    public void removePacket(IScriptPacket pkt) {
        int start = pkt.getStart();
        int length = pkt.getLength();
        for (Statement s : pkt.getStatements()) {
            s.unlink();
            statements.remove(s);
        }
        packets.remove(pkt);
        removeLines(start, length);
    }

    /** The params node the instance of the given id was created with, or null. */
    @Override
    public ScriptNode getParam(String id) {
        return (id == null ? null : params.get(id));
    }

    /** The node of a module, instance, params or variable id, or null. */
    public ScriptNode getNode(String id) {
        return (id == null ? null : nodes.get(id));
    }

    /** The script node of a model object: the one it holds, else the node of its id. */
    public ScriptNode getScriptNode(ModelObject mo) {
        ScriptNode sn = mo.getScriptNode();
        return (sn != null ? sn : getNode(getNodeId(mo.getId())));
    }

    /** The script node id of a model id: as merged from the configuration model, else the id itself if a node has it. */
    public String getNodeId(String id) {
        if (nodeIds.containsKey(id)) {
            return (nodeIds.get(id));
        }
        return (nodes.containsKey(id) ? id : null);
    }

    /** Adds the configuration model's map of model ids to script node ids. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void mergeNodeIds(HashMap map) {
        nodeIds.putAll((Map<String, String>) map);
    }

    /**
     * Moves the given statements, in order, in front of a statement, then parses the script
     * again.
     */
    public void moveBefore(SortedSet<Statement> stmts, Statement before) {
        ArrayList<String> moved = new ArrayList<String>();
        Statement[] list = stmts.toArray(new Statement[stmts.size()]);
        for (Statement s : list) {
            moved.addAll(lines.subList(s.lineNo, s.lineNo + s.numLines));
        }
        for (int i = list.length - 1; i >= 0; i--) {
            removeLines(list[i].lineNo, list[i].numLines);
        }
        insertLines(before.lineNo, moved);
        parseConfigFile(false);
    }

    /** Name of the document position category for a node id. */
    public static String getCatName(String id) {
        return (CAT_PREFIX + id);
    }

    public static boolean isMyCat(String catName) {
        return (catName != null && catName.startsWith(CAT_PREFIX));
    }

    /** Tells whether a name can be a script variable. */
    public static boolean isValidVarName(String name) {
        return (name != null && name.matches("[A-Za-z_$][A-Za-z0-9_$]*") && !KEYWORDS.contains(name));
    }
}
