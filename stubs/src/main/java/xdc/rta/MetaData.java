// Stand-in for the xdc tools' RTA meta data: reads the recap file of an executable (loggers, modules, events,
// record layout). Format: see README "RTA recap".
package xdc.rta;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xdc.rov.TargetType;

public class MetaData {

    /** A logger: its name, type, buffer symbol and buffer length in MAUs. */
    public static class Logger {
        public String name, type, buffer;
        public int length;
    }

    static class Module {
        String name, logger;
        int id;
        DiagConfig diags;
    }

    static class Event {
        String name, module, msg;
        int id;
    }

    private String targetName;
    private TargetType.Endianess endian;
    private int bitsPerChar, argSize, eventArgs;
    private long cpuSpeed;
    private final List<Logger> loggers = new ArrayList<Logger>();
    private final List<Module> modules = new ArrayList<Module>();
    private final List<Event> events = new ArrayList<Event>();

    /** Reads the recap; returns "" on success, else the error. */
    public String parse(String recapFile, String exeFile) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(recapFile))
                    .getDocumentElement();
            targetName = root.getAttribute("target");
            endian = "big".equalsIgnoreCase(root.getAttribute("endian")) ? TargetType.Endianess.BIG : TargetType.Endianess.LITTLE;
            bitsPerChar = Integer.parseInt(root.getAttribute("bitsPerChar"));
            argSize = Integer.parseInt(root.getAttribute("argSize"));
            eventArgs = Integer.parseInt(root.getAttribute("eventArgs"));
            cpuSpeed = root.hasAttribute("cpuSpeed") ? Long.parseLong(root.getAttribute("cpuSpeed")) : 0;
            NodeList nl = root.getElementsByTagName("logger");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Logger l = new Logger();
                l.name = e.getAttribute("name");
                l.type = e.getAttribute("type");
                l.buffer = e.getAttribute("buffer");
                l.length = e.hasAttribute("length") ? Integer.decode(e.getAttribute("length")) : 0;
                loggers.add(l);
            }
            nl = root.getElementsByTagName("module");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Module m = new Module();
                m.name = e.getAttribute("name");
                m.id = Integer.decode(e.getAttribute("id"));
                m.logger = e.getAttribute("logger");
                m.diags = new DiagConfig(e.getAttribute("diags"));
                modules.add(m);
            }
            nl = root.getElementsByTagName("event");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Event ev = new Event();
                ev.name = e.getAttribute("name");
                ev.id = Integer.decode(e.getAttribute("id"));
                ev.module = e.getAttribute("module");
                ev.msg = e.getAttribute("msg");
                events.add(ev);
            }
            return "";
        } catch (Exception e) {
            return "Cannot read the recap " + recapFile + ": " + e;
        }
    }

    /** The configuration XML beside the executable: its path with the extension replaced by ".xml". */
    public static String getXMLFromExec(String exe) throws Exception {
        int dot = exe.lastIndexOf('.');
        File f = new File((dot > 0 ? exe.substring(0, dot) : exe) + ".xml");
        if (!f.isFile()) {
            throw new FileNotFoundException(f.getPath());
        }
        return f.getPath();
    }

    public TargetType.Endianess getEndianess() { return endian; }
    public int getBitsPerChar() { return bitsPerChar; }
    public int getTargetArgSize() { return argSize; }
    public int getEventArgs() { return eventArgs; }
    public long getCPUSpeed() { return cpuSpeed; }
    /** Record: timestamp high and low words, sequence number, event (id << 16 | module id), then the args. */
    public int getTargetEventRecSize() { return (4 + eventArgs) * argSize; }
    public String getTargetName() { return targetName; }
    public Logger getLogger(int i) { return loggers.get(i); }

    public String[] getLoggerNames() {
        String[] res = new String[loggers.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = loggers.get(i).name;
        }
        return res;
    }

    public String[] getEventNames() {
        String[] res = new String[events.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = events.get(i).name;
        }
        return res;
    }

    public String[] getModuleNames() {
        String[] res = new String[modules.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = modules.get(i).name;
        }
        return res;
    }

    public int lookupLoggerId(String name) {
        for (int i = 0; i < loggers.size(); i++) {
            if (loggers.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int lookupEventId(String name) {
        Event e = event(name);
        return e == null ? -1 : e.id;
    }

    public int lookupModuleId(String name) {
        Module m = module(name);
        return m == null ? -1 : m.id;
    }

    public String lookupEventModule(String name) {
        Event e = event(name);
        return e == null ? null : e.module;
    }

    public String lookupEventMessage(String name) {
        Event e = event(name);
        return e == null ? null : e.msg;
    }

    public String getModuleLogger(String module) {
        Module m = module(module);
        return m == null ? null : m.logger;
    }

    public String[] getLoggersModules(String logger) {
        List<String> res = new ArrayList<String>();
        for (Module m : modules) {
            if (m.logger.equals(logger)) {
                res.add(m.name);
            }
        }
        return res.toArray(new String[0]);
    }

    /** The module's configured diags (a copy), or null for an unknown module. */
    public DiagConfig getModuleDiagConfig(String module) {
        Module m = module(module);
        return m == null ? null : m.diags.copy();
    }

    Event event(String name) {
        for (Event e : events) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    Event event(int id) {
        for (Event e : events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    Module module(String name) {
        for (Module m : modules) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }

    Module module(int id) {
        for (Module m : modules) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
