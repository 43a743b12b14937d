// Stand-in for the XDC configuration tool "xdc.tools.xgconf.configprovider", run in-process by xdc.tools.Server.
// It runs a configuration script with Rhino against the spec database (xdc.useModule, xdc.module, xdc.lookup,
// Mod.create(args..., params), assignments to configs and instance params, Mod.$used) and answers the IDE's
// commands through the server socket:
//   Command(4)          run the script (-f file, or the -s text) and reply with the configuration model built with
//                       the IDE's classes (ConfigModel, ConfigNode, Type, ConfigData passed to the Server), or with
//                       the script's error ("js: "file", line n: message") and status 1;
//   Command(6)          run one statement; each config or param it changed is reported to the model's listeners as
//                       a path "pkg.Mod/prop" (ConfigModel.firePropertyChange) before the same Command is replied;
//   SyncExecCommand     run its task and reply with it.
// Package path: XDCPATH (';' separated) and XDCROOT/packages from the server's properties, or the spec session of
// the IDE's model database (Type.getModelDB()).
package xdc.tools.xgconf.configprovider;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;
import xdc.tools.Server;
import xdc.tools.ServerSocket;

public class Main implements Server.Tool {

    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
    private final Map<String, ModObj> modules = new LinkedHashMap<String, ModObj>();
    private BrowserSession session;
    private Object modelDB;
    private String cfgFile = "";
    private String script;
    private Context cx;
    private Scriptable scope;
    private Object configModel;
    private int structs = 0;

    public void run(Server server) throws Exception {
        ServerSocket socket = server.getSocket();
        for (Class<?> c : server.getClasses()) {
            classes.put(c.getSimpleName(), c);
        }
        String[] args = server.getArgs();
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i].equals("-f") && i + 1 < args.length) {
                cfgFile = args[++i];
            } else if (args[i].equals("-s") && i + 1 < args.length) {
                script = args[++i];
            } else if (args[i].equals("-e")) {
                i++;
            }
        }
        modelDB = classes.containsKey("Type") ? classes.get("Type").getMethod("getModelDB").invoke(null) : null;
        if (modelDB != null) {
            session = (BrowserSession) modelDB.getClass().getMethod("getSpecSession").invoke(modelDB);
        } else {
            String path = server.getProperties().getProperty("XDCPATH", "");
            String root = server.getProperties().getProperty("XDCROOT");
            session = new BrowserSession(root == null ? path : path + ";" + new File(root, "packages").getPath());
        }
        cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "xdc", xdcObject());
            for (;;) {
                Object o = socket.takeFromClient();
                if (o == null) {
                    return;
                }
                socket.giveToClient(handle(o));
            }
        } finally {
            Context.exit();
        }
    }

    private Object handle(Object o) throws Exception {
        String kind = o.getClass().getSimpleName();
        if (kind.equals("SyncExecCommand")) {
            o.getClass().getMethod("run").invoke(o);
            return o;
        }
        if (!kind.equals("Command")) {
            return o;
        }
        int code = ((Number) o.getClass().getMethod("getCode").invoke(o)).intValue();
        @SuppressWarnings("unchecked")
        List<Object> results = (List<Object>) o.getClass().getMethod("getResults").invoke(o);
        @SuppressWarnings("unchecked")
        List<Object> args = (List<Object>) o.getClass().getMethod("getArgs").invoke(o);
        int status = 0;
        try {
            if (code == 4) {
                String src = (script != null) ? script
                        : new String(Files.readAllBytes(new File(cfgFile).toPath()), StandardCharsets.UTF_8);
                synchronized (this) {
                    cx.evaluateString(scope, src, cfgFile, script != null ? 0 : 1, null);
                }
                results.add(buildModel());
            } else if (code == 6) {
                Map<String, String> before = snapshot();
                try {
                    synchronized (this) {
                        cx.evaluateString(scope, String.valueOf(args.get(0)), "<statement>", 1, null);
                    }
                } finally {
                    Map<String, String> after = snapshot();
                    for (Map.Entry<String, String> e : after.entrySet()) {
                        if (configModel != null && !e.getValue().equals(before.get(e.getKey()))) {
                            configModel.getClass().getMethod("firePropertyChange", String.class).invoke(configModel, e.getKey());
                        }
                    }
                }
            } else {
                status = -1;
            }
        } catch (RhinoException e) {
            status = 1;
            results.add("js: \"" + e.sourceName() + "\", line " + e.lineNumber() + ": " + e.details());
        }
        o.getClass().getMethod("setStatus", int.class).invoke(o, status);
        return o;
    }

    // ---------------------------------------------------------------- the script's objects

    /** A function of the script implemented here. */
    private abstract static class Fn extends BaseFunction {
        abstract Object call(Object[] args);

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return call(args);
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            return (Scriptable) call(args);
        }
    }

    /** A module: its configs and proxies, enum values, struct constructors, create and $used. */
    private final class ModObj extends NativeObject {
        private static final long serialVersionUID = 1L;
        final Unit unit;
        final List<Scriptable> instances = new ArrayList<Scriptable>();
        private boolean sealedNames = false;

        ModObj(Unit unit) {
            this.unit = unit;
            setPrototype(ScriptableObject.getObjectPrototype(scope));
            for (Node n : unit.getDecls()) {
                if (n instanceof Decl.Config && !((Decl.Config) n).isInst() || n instanceof Decl.Proxy) {
                    super.put(n.getName(), this, initial((Decl.Signature) n));
                } else if (n instanceof Decl.Enum) {
                    for (Decl.EnumVal v : ((Decl.Enum) n).getVals()) {
                        super.put(v.getName(), this, v.getQualName());
                    }
                } else if (n instanceof Decl.Struct) {
                    final Decl.Struct st = (Decl.Struct) n;
                    super.put(n.getName(), this, new Fn() {
                        Object call(Object[] args) {
                            return newStruct(st);
                        }
                    });
                }
            }
            super.put("create", this, new Fn() {
                Object call(Object[] args) {
                    return create(args);
                }
            });
            super.put("$used", this, Boolean.FALSE);
            super.put("$name", this, unit.getQualName());
            sealedNames = true;
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (sealedNames && !has(name, this)) {
                throw Context.reportRuntimeError(unit.getQualName() + ": no config named '" + name + "'");
            }
            super.put(name, start, value);
        }

        boolean used() {
            return Boolean.TRUE.equals(get("$used", this));
        }

        private Scriptable create(Object[] args) {
            if (!unit.isMod()) {
                throw Context.reportRuntimeError(unit.getQualName() + " is an interface: it has no instances");
            }
            NativeObject inst = new NativeObject();
            inst.setPrototype(ScriptableObject.getObjectPrototype(scope));
            String id = unit.getQualName() + ".Instance#" + instances.size();
            inst.put("$id", inst, id);
            for (Decl.Config c : unit.getConfigs()) {
                if (c.isInst()) {
                    inst.put(c.getName(), inst, initial(c));
                }
            }
            List<Decl.Arg> cargs = unit.getCreateArgs();
            for (int i = 0; i < cargs.size(); i++) {
                inst.put("$arg:" + cargs.get(i).getName(), inst, i < args.length ? args[i] : Undefined.instance);
            }
            if (args.length > cargs.size() && args[cargs.size()] instanceof Scriptable) {
                Scriptable params = (Scriptable) args[cargs.size()];
                for (Object key : params.getIds()) {
                    String k = key.toString();
                    if (!inst.has(k, inst)) {
                        throw Context.reportRuntimeError(unit.getQualName() + ": no instance param named '" + k + "'");
                    }
                    inst.put(k, inst, params.get(k, params));
                }
            }
            instances.add(inst);
            put("$used", this, Boolean.TRUE);
            return inst;
        }
    }

    private ModObj module(String name, boolean use) {
        ModObj m = modules.get(name);
        if (m == null) {
            Unit u = session.loadUnit(name);
            if (u == null) {
                throw Context.reportRuntimeError("can't find module " + name + " on the package path");
            }
            m = new ModObj(u);
            modules.put(name, m);
        }
        if (use) {
            m.put("$used", m, Boolean.TRUE);
        }
        return m;
    }

    private Scriptable xdcObject() {
        NativeObject xdc = new NativeObject();
        xdc.put("useModule", xdc, new Fn() {
            Object call(Object[] args) {
                return module(Context.toString(args[0]), true);
            }
        });
        xdc.put("module", xdc, new Fn() {
            Object call(Object[] args) {
                return module(Context.toString(args[0]), false);
            }
        });
        xdc.put("lookup", xdc, new Fn() {
            Object call(Object[] args) {
                String id = Context.toString(args[0]);
                for (ModObj m : modules.values()) {
                    for (Scriptable inst : m.instances) {
                        if (id.equals(inst.get("$id", inst))) {
                            return inst;
                        }
                    }
                }
                return module(id, false);
            }
        });
        return xdc;
    }

    private Scriptable newStruct(Decl.Struct st) {
        NativeObject s = new NativeObject();
        s.setPrototype(ScriptableObject.getObjectPrototype(scope));
        s.put("$struct", s, st.getParent().getQualName() + "." + st.getName());
        for (Decl.Field f : st.getFields()) {
            s.put(f.getName(), s, initial(f));
        }
        return s;
    }

    /** The value of a declaration before the script sets it. */
    private Object initial(Decl.Signature d) {
        String code = d.getTypeCode() == null ? "" : d.getTypeCode();
        String init = d.getInit();
        if (init == null) {
            if (code.startsWith("V") || code.startsWith("A")) {
                return cx.newArray(scope, 0);
            }
            if (code.startsWith("M")) {
                return cx.newObject(scope);
            }
            if (code.equals("S")) {
                String t = d.getTypeName();
                Unit u = session.loadUnit(t.substring(0, t.indexOf(':')));
                Node st = u == null ? null : find(u.getDecls(), t.substring(t.indexOf(':') + 1));
                if (st instanceof Decl.Struct) {
                    return newStruct((Decl.Struct) st);
                }
            }
            return Undefined.instance;
        }
        if (code.equals("e") && init.matches("[\\w.]+")) {
            return init;
        }
        return cx.evaluateString(scope, init, d.getQualName(), 1, null);
    }

    private static Node find(List<? extends Node> list, String name) {
        for (Node n : list) {
            if (n.getName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- values and the configuration model

    private Object undefined() throws Exception {
        return classes.containsKey("ConfigData") ? classes.get("ConfigData").getField("UNDEFINED").get(null) : null;
    }

    /** The IDE's view of a value of the script. */
    Object toJava(Object v, String path) {
        if (v == null || v == Scriptable.NOT_FOUND) {
            return null;
        }
        if (v instanceof Undefined) {
            try {
                return undefined();
            } catch (Exception e) {
                return null;
            }
        }
        if (v instanceof Boolean || v instanceof String) {
            return v;
        }
        if (v instanceof CharSequence) {
            return v.toString();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) d);
            }
            return Double.valueOf(d);
        }
        if (v instanceof ModObj) {
            return new Value(this, (ModObj) v, ((ModObj) v).unit.getQualName(), false);
        }
        if (v instanceof Scriptable) {
            Scriptable s = (Scriptable) v;
            Object id = s.get("$id", s);
            if (id instanceof String) {
                return new Value(this, s, (String) id, false);
            }
            Object st = s.get("$struct", s);
            if (st instanceof String) {
                String name = st + "#" + structs++;
                s.put("$id", s, name);
                return new Value(this, s, name, true);
            }
            return new Value(this, s, path, false);
        }
        return v.toString();
    }

    /** The text of every config and param, by path, to see what a statement changed. */
    private Map<String, String> snapshot() {
        Map<String, String> map = new HashMap<String, String>();
        for (ModObj m : modules.values()) {
            describeAll(m, m.unit.getQualName(), map);
            for (Scriptable inst : m.instances) {
                describeAll(inst, (String) inst.get("$id", inst), map);
            }
        }
        return map;
    }

    private static void describeAll(Scriptable s, String id, Map<String, String> map) {
        for (Object key : s.getIds()) {
            String k = key.toString();
            if (!k.startsWith("$")) {
                map.put(id + "/" + k, describe(s.get(k, s), 0));
            }
        }
    }

    private static String describe(Object v, int depth) {
        if (v instanceof Scriptable && !(v instanceof BaseFunction) && !(v instanceof ModObj) && depth < 4) {
            Scriptable s = (Scriptable) v;
            StringBuilder sb = new StringBuilder("{");
            for (Object key : s.getIds()) {
                Object val = (key instanceof Integer) ? s.get((Integer) key, s) : s.get(key.toString(), s);
                sb.append(key).append(':').append(describe(val, depth + 1)).append(',');
            }
            return sb.append('}').toString();
        }
        return v instanceof ModObj ? ((ModObj) v).unit.getQualName() : String.valueOf(v);
    }

    private Object make(String cls, Object... args) throws Exception {
        for (Constructor<?> c : classes.get(cls).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new IllegalStateException("no constructor of " + cls);
    }

    private static Object call(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new IllegalStateException("no method " + method);
    }

    private Object type(String name, String category, Node spec) throws Exception {
        return make("Type", name, category, spec);
    }

    private Object buildModel() throws Exception {
        Object cm = make("ConfigModel");
        configModel = cm;
        if (modelDB != null) {
            call(cm, "setModelDB", modelDB);
        }
        Object root = make("ConfigNode", cfgFile, cfgFile, null, null, null, Boolean.TRUE, cm);
        call(cm, "setRootNode", root);
        @SuppressWarnings("unchecked")
        Map<Object, Object> ids = (Map<Object, Object>) call(cm, "getModelIdToNodeIdMap");
        Map<Object, String> varNames = new IdentityHashMap<Object, String>();
        for (Object key : scope.getIds()) {
            varNames.put(scope.get(key.toString(), scope), key.toString());
        }
        Map<String, Object> pkgNodes = new HashMap<String, Object>();
        for (ModObj m : modules.values()) {
            if (!m.used()) {
                continue;
            }
            Unit u = m.unit;
            Pkg p = (Pkg) u.getParent();
            Object pn = pkgNodes.get(p.getName());
            if (pn == null) {
                pn = make("ConfigNode", p.getName(), p.getName(), root, null, type(p.getName(), "Package", p), Boolean.FALSE, cm);
                pkgNodes.put(p.getName(), pn);
            }
            String mid = u.getQualName();
            Object mn = make("ConfigNode", mid, u.getName(), pn, toJava(m, mid), type(mid, "Module", u), Boolean.TRUE, cm);
            for (Node n : u.getDecls()) {
                if (n instanceof Decl.Config && !((Decl.Config) n).isInst() || n instanceof Decl.Proxy) {
                    Decl.Signature c = (Decl.Signature) n;
                    make("ConfigNode", mid + "." + c.getName(), c.getName(), mn, toJava(m.get(c.getName(), m), mid + "/" + c.getName()),
                            type(c.getTypeName(), n instanceof Decl.Proxy ? "Proxy" : "Config", c), Boolean.FALSE, cm);
                }
            }
            for (Scriptable inst : m.instances) {
                String iid = (String) inst.get("$id", inst);
                String name = varNames.containsKey(inst) ? varNames.get(inst) : iid;
                ids.put(iid, name);
                Object in = make("ConfigNode", iid, iid, mn, toJava(inst, iid), type(mid, "Instance", u), Boolean.FALSE, cm);
                call(in, "setDisplayName", name);
                for (Decl.Config c : u.getConfigs()) {
                    if (c.isInst()) {
                        make("ConfigNode", iid + "." + c.getName(), c.getName(), in,
                                toJava(inst.get(c.getName(), inst), iid + "/" + c.getName()), type(c.getTypeName(), "Config", c), Boolean.FALSE, cm);
                    }
                }
                for (Decl.Arg a : u.getCreateArgs()) {
                    call(in, "addCreateArgs", make("ConfigNode", iid + ".$args." + a.getName(), a.getName(), null,
                            toJava(inst.get("$arg:" + a.getName(), inst), iid + "/" + a.getName()), type(a.getTypeName(), "Arg", a), Boolean.FALSE, cm));
                }
            }
        }
        return cm;
    }
}
