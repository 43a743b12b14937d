package org.eclipse.rtsc.xdctools.model.ui.editors.annotations;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.Problem;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.ConfigEditor;

/**
 * The problems of the last run of a configuration script. Each error of the configuration
 * server becomes a {@link Problem} in the model's problem set (the Source tab shows it as an
 * annotation, the trees as a red or yellow icon) and a problem marker on the configuration file.
 * An error reads <code>[warning: ]"file", line n: message</code> (a script error) or
 * <code>[warning: ]id[/path]: message</code> (a module or instance and the path of a property
 * in it); anything else is an error of the file as a whole.
 */
public class ConfigValidationResults {

    public static final String MARKER = "org.eclipse.rtsc.xdctools.model.problem";

    private static final Pattern AT_LINE = Pattern.compile("^(?:js: )?\"([^\"]+)\", line (\\d+): (.*)$", Pattern.DOTALL);
    private static final Pattern AT_OBJECT = Pattern.compile("^([A-Za-z_$][\\w$]*(?:\\.[\\w$]+)+)(?:/([^\\s:]+))?: (.*)$", Pattern.DOTALL);

    private IResource resource;
    private ConfigEditor editor;
    private String context;
    private ConfigScriptFile scriptFile;
    private Model model;
    private ArrayList<Problem> problems = new ArrayList<Problem>();

    public ConfigValidationResults(IResource resource, ConfigEditor editor) {
        this.resource = resource;
        this.editor = editor;
    }

    public void setResourceFile(IResource resource) {
        this.resource = resource;
    }

    /** The undo context name of the editor (the configuration file's path). */
    public void setContext(String context) {
        this.context = context;
    }

    public void setConfigScriptFile(ConfigScriptFile scriptFile) {
        this.scriptFile = scriptFile;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public ConfigEditor getEditor() {
        return editor;
    }

    public boolean isEmpty() {
        return problems.isEmpty();
    }

    /** Takes one error of the configuration server. */
    public void parseResults(String error) {
        int severity = Problem.SEVERITY_ERROR;
        String text = error.trim();
        if (text.startsWith("warning: ")) {
            severity = Problem.SEVERITY_WARNING;
            text = text.substring(9);
        }
        Matcher m;
        Problem p;
        if ((m = AT_LINE.matcher(text)).matches()) {
            p = new Problem(severity, m.group(3), m.group(1), Integer.parseInt(m.group(2)), null, null);
        } else if ((m = AT_OBJECT.matcher(text)).matches() && (model == null || model.get(m.group(1)) != null)) {
            p = new Problem(severity, m.group(3), null, 0, m.group(2) == null ? m.group(1) : m.group(1) + "/" + m.group(2), null);
        } else {
            p = new Problem(severity, text, context, 0, null, null);
        }
        add(p);
    }

    /** Takes an exception of the run: its message. */
    public void parseResults(Exception e) {
        parseResults(e.getMessage() == null ? e.toString() : e.getMessage());
    }

    private void add(Problem p) {
        problems.add(p);
        if (model != null) {
            model.getProblemSet().add(p);
        }
        if (resource == null || !resource.exists()) {
            return;
        }
        try {
            IMarker marker = resource.createMarker(MARKER);
            marker.setAttribute(IMarker.MESSAGE, p.getMessage());
            marker.setAttribute(IMarker.SEVERITY, p.getSeverity() == Problem.SEVERITY_WARNING
                    ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
            if (p.getLine() > 0) {
                marker.setAttribute(IMarker.LINE_NUMBER, p.getLine());
            }
            if (p.getAggregateId() != null) {
                marker.setAttribute(IMarker.LOCATION, p.getAggregateId());
            }
        } catch (CoreException e) {
        }
    }

    /** Forgets the problems: out of the problem set, markers deleted. */
    public void clear() {
        if (model != null) {
            model.getProblemSet().clear();
        }
        problems.clear();
        if (resource != null && resource.exists()) {
            try {
                resource.deleteMarkers(MARKER, false, IResource.DEPTH_ZERO);
            } catch (CoreException e) {
            }
        }
    }

    public void dispose() {
        problems.clear();
        model = null;
        scriptFile = null;
        editor = null;
    }
}
