// Stand-in for the xdc tools' runtime object view server ("xdc.rov.server"), run in-process by xdc.tools.Server.
// It answers from the <rov> part of the target description (see README "Target description"): the modules, their
// tabs with view types, and the rows of each tab.
// - With "-e<exe> -i<id>" (the ROV controller's reader): gets controller <id> from the ControllerMap class passed
//   to the Server, hands it an IServer (listModules/retrieveView/clearCache, results built through the NodeFactory
//   class passed) and writes "started", or the error text when the description can't be read; answers "q".
// - Otherwise (text commands, args such as {"3", exe, dump}): the first argument naming a description, else the
//   property xdc.rov.exe; "lm" answers the module list, "m <module> <tab>" that tab's rows as text.
// A program is found as named or, failing that, by its file name in the folders of XDCPATH.
package xdc.rov.server;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.ideadapter.TargetFile;

import xdc.tools.Server;
import xdc.tools.ServerSocket;

public class Main implements Server.Tool {

    private Server server;
    private File file;
    private String fileName;
    private Element rov;

    public void run(Server server) throws Exception {
        this.server = server;
        ServerSocket socket = server.getSocket();
        String exe = null;
        int id = -1;
        for (String a : server.getArgs()) {
            if (a.startsWith("-e")) {
                exe = a.substring(2);
            }
            else if (a.startsWith("-i")) {
                id = Integer.parseInt(a.substring(2));
            }
        }
        if (id >= 0) {
            socket.awaitClient();
            fileName = exe;
            file = locate(exe);
            try {
                rov();
            }
            catch (Exception e) {
                socket.giveToClient(e.getMessage());
                return;
            }
            Object controller = call(cls("ControllerMap"), null, "getController", id);
            Class<?> iServer = cls("IServer");
            Object impl = Proxy.newProxyInstance(iServer.getClassLoader(), new Class<?>[] { iServer },
                    (proxy, m, margs) -> serve(proxy, m, margs));
            call(controller.getClass(), controller, "setServer", impl);
            controller.getClass().getField("serverInitialized").setBoolean(controller, true);
            socket.giveToClient("started");
        }
        else {
            for (String a : server.getArgs()) {
                if (file == null) {
                    file = locate(a);
                }
            }
            if (file == null) {
                file = locate(fileName = server.getProperties().getProperty("xdc.rov.exe", ""));
            }
        }
        for (;;) {
            Object cmd = socket.takeFromClient();
            if (cmd == null) {
                return;
            }
            if (cmd.toString().trim().equals("q")) {
                socket.giveToClient("q");
                return;
            }
            String reply;
            try {
                reply = answer(cmd.toString().trim().split("\\s+"));
            }
            catch (Exception e) {
                reply = e.getMessage();
            }
            socket.giveToClient(reply);
        }
    }

    /** The file holding the program's description: name itself, else its file name in a folder of XDCPATH. */
    private File locate(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File f = new File(name);
        if (f.isFile()) {
            return f;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String path = server.getProperties().getProperty("XDCPATH", System.getenv("XDCPATH"));
        if (path != null) {
            for (String dir : path.split("[;" + File.pathSeparator + "]")) {
                File c = new File(dir, base);
                if (!dir.isEmpty() && c.isFile()) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The &lt;rov&gt; element of the description, read again after clearCache. */
    private synchronized Element rov() throws Exception {
        if (rov == null) {
            if (file == null) {
                throw new Exception("ROV server: no target description found for the program '" + fileName + "'");
            }
            try {
                rov = new TargetFile(file.getPath()).getRov();
            }
            catch (Exception e) {
                throw new Exception("ROV server: can't read the target description " + file + ": " + e);
            }
            if (rov == null) {
                throw new Exception("ROV server: the target description " + file + " has no <rov> element");
            }
        }
        return rov;
    }

    private synchronized void clearCache() {
        rov = null;
    }

    // ---- text commands -------------------------------------------------------------------------

    private String answer(String[] cmd) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (cmd[0].equals("lm")) {
            for (Element mod : children(rov(), "module")) {
                sb.append(mod.getAttribute("name")).append('\n');
            }
        }
        else if (cmd[0].equals("m") && cmd.length == 3) {
            appendRows(sb, tab(cmd[1], cmd[2]), "");
        }
        else {
            throw new Exception("ROV server: unknown command '" + String.join(" ", cmd) + "'");
        }
        return sb.toString();
    }

    private static void appendRows(StringBuilder sb, Element parent, String indent) {
        for (Element row : children(parent, "row")) {
            sb.append(indent).append(row.getAttribute("name"));
            for (Element p : children(row, "property")) {
                sb.append("  ").append(p.getAttribute("name")).append(" = ").append(p.getAttribute("value"));
            }
            sb.append('\n');
            appendRows(sb, row, indent + "  ");
        }
    }

    private Element tab(String module, String tab) throws Exception {
        for (Element mod : children(rov(), "module")) {
            if (mod.getAttribute("name").equals(module)) {
                for (Element t : children(mod, "tab")) {
                    if (t.getAttribute("name").equals(tab)) {
                        return t;
                    }
                }
                throw new Exception("ROV server: module " + module + " has no tab '" + tab + "' (" + file + ")");
            }
        }
        throw new Exception("ROV server: no module " + module + " in the program (" + file + ")");
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> res = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                res.add((Element) n);
            }
        }
        return res;
    }

    // ---- the IServer of the ROV controller -----------------------------------------------------

    /** IServer's methods; a view is read from the file at once, so the controller's abort flag is never needed. */
    private Object serve(Object proxy, Method m, Object[] args) throws Exception {
        switch (m.getName()) {
        case "listModules":
            return listModules();
        case "retrieveView":
            try {
                return rows(tab((String) args[0], (String) args[1]), args[0] + "." + args[1]);
            }
            catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        case "clearCache":
            clearCache();
            return null;
        case "toString":
            return "xdc.rov.server " + file;
        case "hashCode":
            return System.identityHashCode(this);
        default:
            return args[0] == proxy;
        }
    }

    /** Modules as ContentNodes with their tabs, under one node per package, sorted by name. */
    private Object listModules() throws Exception {
        Class<?> factory = cls("NodeFactory");
        Map<String, List<Object>> packages = new LinkedHashMap<String, List<Object>>();
        for (Element mod : children(rov(), "module")) {
            String name = mod.getAttribute("name");
            int dot = name.lastIndexOf('.');
            Object node = call(factory, null, "createModule", name.substring(dot + 1), name);
            List<Element> tabs = children(mod, "tab");
            Tab[] t = new Tab[tabs.size()];
            for (int i = 0; i < t.length; i++) {
                t[i] = (Tab) call(factory, null, "createTab", tabs.get(i).getAttribute("name"),
                        tabs.get(i).getAttribute("viewType"));
            }
            call(node.getClass(), node, "setTabs", (Object) t);
            packages.computeIfAbsent(dot < 0 ? "" : name.substring(0, dot), k -> new ArrayList<Object>()).add(node);
        }
        List<Object> roots = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : packages.entrySet()) {
            Object mods = call(factory, null, "sortNodes", array(cls("ContentNode"), e.getValue()));
            if (e.getKey().isEmpty()) {
                for (int i = 0; i < Array.getLength(mods); i++) {
                    roots.add(Array.get(mods, i));
                }
                continue;
            }
            Object pkg = call(factory, null, "createPackage", e.getKey(), e.getKey(), true);
            call(pkg.getClass(), pkg, "setChildren", mods);
            roots.add(pkg);
        }
        return call(factory, null, "sortNodes", array(cls("ContentNode"), roots));
    }

    /** The rows of a tab as ContentNodes with their properties; nested rows become children. */
    private Object rows(Element parent, String viewKey) throws Exception {
        Class<?> factory = cls("NodeFactory");
        List<Object> nodes = new ArrayList<Object>();
        for (Element row : children(parent, "row")) {
            Object node = call(factory, null, "createNode", row.getAttribute("name"));
            List<Object> props = new ArrayList<Object>();
            for (Element p : children(row, "property")) {
                props.add(call(factory, null, "createProperty", viewKey, p.getAttribute("name"), p.getAttribute("value"),
                        p.getAttribute("error")));
            }
            call(node.getClass(), node, "setProperties", array(cls("ContentProperty"), props));
            if (!children(row, "row").isEmpty()) {
                call(node.getClass(), node, "setChildren", rows(row, viewKey));
            }
            nodes.add(node);
        }
        return array(cls("ContentNode"), nodes);
    }

    private static Object array(Class<?> type, List<Object> items) {
        Object a = Array.newInstance(type, items.size());
        for (int i = 0; i < items.size(); i++) {
            Array.set(a, i, items.get(i));
        }
        return a;
    }

    /** One of the classes the client passed to the Server, by its simple name. */
    private Class<?> cls(String simpleName) throws ClassNotFoundException {
        for (Class<?> c : server.getClasses()) {
            if (c.getSimpleName().equals(simpleName)) {
                return c;
            }
        }
        throw new ClassNotFoundException(simpleName + " was not passed to the ROV server");
    }

    /** Calls the public method of that name and argument count. */
    private static Object call(Class<?> c, Object target, String name, Object... args) throws Exception {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
