package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;

/**
 * Edits of a configuration script's lines that the operations share: the script expression of a
 * module or instance, using a module, assigning a property.
 */
class ScriptText {

    private static Pattern useModule(String qualName) {
        return Pattern.compile("^\\s*var\\s+([A-Za-z_$][\\w$]*)\\s*=\\s*xdc\\.useModule\\(\\s*[\"']"
                + Pattern.quote(qualName) + "[\"']\\s*\\)");
    }

    /** The id of an object in the script: a module's qualified name, else its id. */
    static String idOf(ModelObject mo) {
        return mo.isModule() && mo.getSpecObj() != null ? mo.getSpecObj().getQualName() : mo.getId();
    }

    /** Index of the last line that uses a module, or -1. */
    private static int lastUse(List<String> lines) {
        int last = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains("xdc.useModule(")) {
                last = i;
            }
        }
        return last;
    }

    /** The variable a module is used under, or null. */
    static String moduleVar(List<String> lines, String qualName) {
        Pattern p = useModule(qualName);
        for (String l : lines) {
            Matcher m = p.matcher(l);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * Uses a module: adds <code>var Mod = xdc.useModule('pkg.Mod');</code> after the last module
     * used (at the end if none) unless the module is used already; returns its variable.
     */
    static String useModuleVar(List<String> lines, String qualName) {
        String var = moduleVar(lines, qualName);
        if (var != null) {
            return var;
        }
        String base = qualName.substring(qualName.lastIndexOf('.') + 1);
        var = base;
        for (int n = 1; declares(lines, var); n++) {
            var = base + n;
        }
        int at = lastUse(lines);
        lines.add(at < 0 ? lines.size() : at + 1, "var " + var + " = xdc.useModule('" + qualName + "');");
        return var;
    }

    private static boolean declares(List<String> lines, String var) {
        Pattern p = Pattern.compile("^\\s*var\\s+" + Pattern.quote(var) + "\\b");
        for (String l : lines) {
            if (p.matcher(l).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The script expression of a module or instance: a module's variable (the module is used if
     * it is not yet), an instance's script variable, else <code>xdc.lookup('id')</code>.
     */
    static String ownerExpression(ConfigScriptFile csf, ModelObject owner) {
        List<String> lines = csf.getLines();
        String id = idOf(owner);
        if (owner.isModule()) {
            return useModuleVar(lines, id);
        }
        String nodeId = csf.getNodeId(id);
        if (nodeId != null && ConfigScriptFile.isValidVarName(nodeId) && declares(lines, nodeId)) {
            return nodeId;
        }
        return "xdc.lookup('" + id + "')";
    }

    /**
     * Sets <code>target = value;</code>: replaces the line that assigns target, else adds the
     * line after the last line that starts with the target's base (or at the end).
     */
    static void assign(List<String> lines, String target, String value) {
        String line = target + " = " + value + ";";
        Pattern set = Pattern.compile("^(\\s*)" + Pattern.quote(target) + "\\s*=[^=]");
        int at = -1;
        String baseText = target.substring(0, target.indexOf('.') < 0 ? target.length() : target.indexOf('.'));
        Pattern base = Pattern.compile("^\\s*(var\\s+)?" + Pattern.quote(baseText) + "\\b");
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = set.matcher(lines.get(i));
            if (m.find()) {
                lines.set(i, m.group(1) + line);
                return;
            }
            if (base.matcher(lines.get(i)).find()) {
                at = i;
            }
        }
        lines.add(at < 0 ? lines.size() : at + 1, line);
    }
}
