/*
 * Runs a config script text editor on behalf of an ICfgSessionEditor, which supplies its document,
 * config script file, undo history and model refresh. Problems from a ProblemSet become warning or
 * error annotations. Each one is placed through a named document position category built from its
 * aggregate id and selector, or else through its file and line. A property change listener keeps
 * those annotations in step as problems change. It also listens to workbench selections: when
 * another part selects a model object, it finds the matching script node, highlights its
 * definition and marks each of its lines with search annotations.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.Problem;
import org.eclipse.rtsc.xdctools.model.elements.ProblemSet;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.editors.annotations.ConfigAnnotation;
import org.eclipse.rtsc.xdctools.ui.editors.XdcScriptSourceEditor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

import xdc.services.spec.Node;

/**
 * The Config Script Editor
 */
public class ConfigEditor extends XdcScriptSourceEditor implements IGotoMarker,
        ISelectionListener
{
    /** The cfg Editor */
    private ICfgSessionEditor pce = null;
    /** Editor viewer configuration */
    private ConfigViewerConfiguration cv = null;
    /** Editor text annotation model */
    private AnnotationModel am = null;
    /** ProblemSet */
    private ProblemSet problemSet = null;
    /**
     * Problem to Annotation map for highlighting problems in the Config script
     */
    private HashMap<Problem, Annotation> problemsToAnnotations =
            new HashMap<Problem, Annotation>();
    /** Property change listener for problem status */
    private PropertyChangeListener problemChangeListener;

    // --------- CONSTRUCTOR -----------------------------------------------
    /**
     * Construct the default Editor
     * 
     * @param pce
     *            The cfg Editor
     */
    public ConfigEditor(ICfgSessionEditor pce)
    {
        this.pce = pce;
        // Key bindings of the standard text editor scope are active while this editor has focus.
        setKeyBindingScopes(new String[] { "org.eclipse.ui.textEditorScope" });
    }

    // --------- INIT ------------------------------------------------------
    protected boolean isLineNumberRulerVisible()
    {
        return true;
    }

    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException
    {
        super.init(site, input);
        // Registering with the window's selection service is what makes selectionChanged run;
        // dispose removes the same listener, so the two calls must stay paired.
        if (site != null) {
            site.getWorkbenchWindow().getSelectionService()
                    .addSelectionListener(this);
        }
    }

    // --------- DISPOSE ---------------------------------------------------
    public void dispose()
    {
        IWorkbenchSite site = getSite();
        if (site != null) {
            site.getWorkbenchWindow().getSelectionService()
                    .removeSelectionListener(this);
        }

        // This must run before am is cleared, because resetAnnotations needs am to take the
        // problem annotations out of the model.
        if (problemSet != null) {
            unhookProblemSet();
        }

        pce = null;

        if (cv != null) {
            cv.dispose();
            cv = null;
        }

        if (am != null) {
            am.removeAllAnnotations();
            am = null;
        }

        super.disposeDocumentProvider();
        super.dispose();
    }

    // --------- GET/SET ---------------------------------------------------
    public ICfgSessionEditor getCfgEditor()
    {
        return pce;
    }

    public IAnnotationModel getAnnotationModel()
    {
        // am is fetched from the source viewer on first call and then cached; addAnnotation,
        // addAnnotations and selectionChanged read the field directly and skip their work until
        // this has run once with a viewer present.
        if (am == null) {
            SourceViewer sourceViewer = (SourceViewer) getSourceViewer();
            if (sourceViewer != null) {
                am = (AnnotationModel) sourceViewer.getAnnotationModel();
            }
        }
        return am;
    }

    public Document getDocument()
    {
        // The text is owned by the session editor, not by this editor's input; the cast fails with
        // ClassCastException unless it is a jface Document.
        return pce.getDocument();
    }

    public boolean isEditable()
    {
        return true;
    }

    // --------- HELPERS ---------------------------------------------------
    /**
     * Get the first position of a document position category.
     * 
     * @param category
     * @return the position or null
     */
    private Position getPositionCategory(String category)
    {
        try {
            // getPositions throws BadPositionCategoryException for a category that was never
            // registered; that case is swallowed, so unknown and empty categories both give null.
            Position[] ps = getDocument().getPositions(category);
            if (ps != null && ps.length > 0) {
                return ps[0];
            }

        }
        catch (BadPositionCategoryException e) {
        }
        return null;
    }

    /**
     * 
     * @param id
     * @param path
     * @return the position or null
     */
    private Position getPosition(String id, String path)
    {
        Position p = null;

        // An empty or null id gives null at once, so callers fall back to line numbers.
        if (id == null || "".equals(id)) {
            return null;
        }

        // When no category exists for the raw id, the id is mapped through getNodeId on the script
        // file and the category name is rebuilt from the result.
        String catName = ConfigScriptFile.getCatName(id);
        if (getPositionCategory(catName) == null) {
            catName =
                    ConfigScriptFile.getCatName(pce.getConfigScriptFile()
                            .getNodeId(id));
        }

        // Only categories accepted by isMyCat are looked up; a path is appended with a slash, so
        // id "m" with path "a/b" looks up getCatName("m") + "/a/b".
        if (ConfigScriptFile.isMyCat(catName) == true) {
            if (path != null) {
                catName = catName + "/" + path;
            }

            p = getPositionCategory(catName);
        }
        return p;
    }

    /**
     * @param s
     *            location of the form 'ID[/PATH]' or 'ID[:PATH]'
     * @return the position or null
     */
    private Position getPosition(String s)
    {
        // For "X:y" the id is "X" and the path "y". With more separators, as in "X/y/z", only "y"
        // is kept as the path. An empty string yields id "", which getPosition rejects.
        String[] fields = s.split("[/:]");
        String id = fields[0];
        String path = fields.length > 1 ? fields[1] : null;
        return getPosition(id, path);
    }

    /**
     * Add annotations for all current problems for our model
     */
    private void addAnnotations()
    {
        // With no annotation model yet, nothing is added.
        if (getDocument() == null || am == null) {
            return;
        }
        for (Problem problem : problemSet.getProblems()) {
            addAnnotation(problem);
        }
    }

    /**
     * Add an annotation for the given problem.
     * 
     * @param problem
     */
    @SuppressWarnings("null")
    private void addAnnotation(Problem problem)
    {
        IDocument doc = getDocument();
        if (doc == null || am == null) {
            return;
        }

        File cfgFile = getCfgEditor().getConfigFile().getFile();

        String type = problem.getType();
        String imageKey = problem.getImageKey();
        String message = problem.getMessage();
        Position position = null;
        String file = problem.getFile();
        int line = problem.getLine();

        String aggregateId = problem.getAggregateId();
        String id = aggregateId;
        String path = problem.getSelector();

        // Example: aggregate id "mod/inst.x" with selector "field" gives id "mod" and path
        // "inst.x.field", then "inst/x/field". Without a slash the id is kept whole and the
        // selector is used unchanged as the path.
        if (id != null) {
            // split off path within unit
            int i = id.indexOf("/");
            if (i >= 0) {
                // id for Node
                id = aggregateId.substring(0, i);
                // path within Node
                if (path != null && !path.equals("")) {
                    path = aggregateId.substring(i + 1) + "." + path;
                }
                else {
                    path = aggregateId.substring(i + 1);
                }
                // replace '.' separators with '/'
                path = path.replaceAll("\\.", "/");
            }
        }
        position = getPosition(id, path);
        if (position == null) {
            // The line fallback applies only when the problem names this editor's own config file.
            // Problem lines are 1-based and the document's are 0-based. A line out of range, such
            // as 0, throws BadLocationException and leaves the problem without an annotation.
            if (file != null && cfgFile.equals(new File(file))) {
                try {
                    IRegion region = doc.getLineInformation(line - 1);
                    position =
                            new Position(region.getOffset(), region.getLength());
                }
                catch (BadLocationException e) {
                }
            }
        }
        if (position != null) {
            String annotationType;
            // Any problem type other than "warning" is shown as an error.
            if (type.equals("warning")) {
                annotationType = "org.eclipse.rtsc.xdctools.model.ui.warning";
            }
            else {
                annotationType = "org.eclipse.rtsc.xdctools.model.ui.error";
            }
            ConfigAnnotation an =
                    new ConfigAnnotation(annotationType, imageKey);
            an.setProblem(problem);
            // Only one leading newline is stripped from the message.
            if (message.startsWith("\n")) {
                message = message.substring(1);
            }
            an.setText(message);
            an.setHoverText(message);

            // remove any current annotation for the problem
            removeAnnotation(problem);

            // add the new annotation
            am.addAnnotation(an, position);
            // The ruler is redrawn so the new marker shows without waiting for another repaint.
            getVerticalRuler().update();
            problemsToAnnotations.put(problem, an);
        }
    }

    /**
     * Remove all annotations
     */
    private void resetAnnotations()
    {
        // If am is null, the entries are dropped from the map without being removed from any
        // model.
        if (am != null) {
            for (Annotation annotation : problemsToAnnotations.values()) {
                am.removeAnnotation(annotation);
            }
        }
        problemsToAnnotations.clear();
    }

    /**
     * Remove the annotation for the given problem.
     */
    private void removeAnnotation(Problem problem)
    {
        Annotation annotation = problemsToAnnotations.get(problem);

        // When am is null the mapping is kept, so a later reset can still find it.
        if (annotation != null && am != null) {
            am.removeAnnotation(annotation);
            problemsToAnnotations.remove(problem);
        }
    }

    /**
     * Unhook handlers and clean up the current problem set
     */
    private void unhookProblemSet()
    {
        if (problemSet == null) {
            return;
        }
        // The listener is detached before annotations are cleared, so no event can re-add
        // annotations for the outgoing set.
        problemSet.removePropertyChangeListener(problemChangeListener);
        problemChangeListener = null;
        resetAnnotations();
        problemSet = null;
    }

    /**
     * Hook handlers and add annotations after switching problem set
     */
    private void hookProblemSet()
    {
        if (problemSet == null) {
            return;
        }
        // A fresh listener is kept in a field so unhookProblemSet can remove that exact instance.
        problemChangeListener = new ProblemChangeListener();
        problemSet.addPropertyChangeListener(problemChangeListener);
        addAnnotations();
    }

    /**
     * Set the problem set for an editor.
     * 
     * @param problemSet
     *            The problems to be displayed for this model
     */
    public void setProblemSet(ProblemSet problemSet)
    {
        // Passing null only clears the old set's listener and annotations, because hookProblemSet
        // returns early on null.
        unhookProblemSet();
        this.problemSet = problemSet;
        hookProblemSet();
    }

    // --------- PROBLEMS -------------------------------------------------
    private class ProblemChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // An indexed event is treated as one problem replaced by another, with either side
            // possibly null for a pure removal or addition; any other form of "problems" event
            // rebuilds every annotation.
            if (!e.getPropertyName().equals("problems")) {
                return;
            }
            if (e instanceof IndexedPropertyChangeEvent) {
                IndexedPropertyChangeEvent ev =
                        (IndexedPropertyChangeEvent) e;
                Problem oldProblem = (Problem) ev.getOldValue();
                Problem newProblem = (Problem) ev.getNewValue();

                if (oldProblem != null) {
                    removeAnnotation(oldProblem);
                }
                if (newProblem != null) {
                    addAnnotation(newProblem);
                }
            }
            else { // reset for unknown event
                resetAnnotations();
                addAnnotations();
            }
        }
    }

    // --------- ACTIONS ---------------------------------------------------
    /**
     * Editor Actions
     */
    protected void editorContextMenuAboutToShow(IMenuManager menu)
    {
        // The named groups are created before any action, since addAction places each action into
        // a group by id.
        menu.add(new Separator("group.undo"));
        menu.add(new GroupMarker("group.save"));
        menu.add(new Separator("group.copy"));
        menu.add(new Separator("group.print"));
        menu.add(new Separator("group.edit"));
        menu.add(new Separator("group.find"));
        menu.add(new Separator("group.add"));
        menu.add(new GroupMarker("group.generate"));
        menu.add(new Separator("group.rest"));
        menu.add(new Separator("additions"));

        if (isEditable()) {
            IOperationHistory undoManger = pce.getOperationHistory();
            // Undo and redo appear only when the session's shared history has something to undo or
            // redo for the session's undo context.
            if (undoManger.canUndo(pce.getUndoContext())) {
                addAction(menu, "group.undo", ITextEditorActionConstants.UNDO);
            }
            if (undoManger.canRedo(pce.getUndoContext())) {
                addAction(menu, "group.undo", ITextEditorActionConstants.REDO);
            }
        }
        if (isEditable()) {
            addAction(menu, "group.undo",
                    ITextEditorActionConstants.REVERT_TO_SAVED);
            addAction(menu, "group.save", ITextEditorActionConstants.SAVE);
            addAction(menu, "group.copy", ITextEditorActionConstants.CUT);
            addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
            addAction(menu, "group.copy", ITextEditorActionConstants.PASTE);
        }
        else {
            addAction(menu, "group.copy", ITextEditorActionConstants.COPY);
        }
    }

    public void doRevertToSaved()
    {
        super.doRevertToSaved();
        // Revert differs from save in passing false as the first refresh flag and in flushing the
        // session's operation history afterwards; pce is passed as job listener only when it
        // implements IJobChangeListener.
        pce.refreshConfigModel(false, false,
                pce instanceof IJobChangeListener ? (IJobChangeListener) pce
                        : null);
        pce.flushOperationHistory();
    }

    public void doSave(IProgressMonitor progressMonitor)
    {
        super.doSave(progressMonitor);

        pce.refreshConfigModel(true, false, pce instanceof IJobChangeListener
                ? (IJobChangeListener) pce : null);
    }

    public void doSaveAs()
    {
        super.doSaveAs();
    }

    // --------- Case: Marker -------------------------------------------
    public void gotoMarker(IMarker marker)
    {
        try {
            // Markers carry 1-based line numbers, with -1 as the default when none is set. A
            // positive line selects that whole line. Otherwise, or on BadLocationException, the
            // LOCATION attribute is parsed in the ID/PATH form.
            int lineno = marker.getAttribute(IMarker.LINE_NUMBER, -1);
            if (lineno > 0) {
                IRegion region = getDocument().getLineInformation(lineno - 1);
                selectAndReveal(region.getOffset(), region.getLength());
                return;
            }
        }
        catch (BadLocationException e1) {
        }
        String location = marker.getAttribute(IMarker.LOCATION, "");
        Position position = getPosition(location);
        if (position != null) {
            selectAndReveal(position.getOffset(), position.getLength());
        }
    }

    // --------- Case: Problem View Navigation ---------------------------
    public boolean isEditor()
    {
        return true;
    }

    public boolean selectReveal(Object selection)
    {
        // A marker is routed through IDE.gotoMarker, which reaches gotoMarker through the
        // IGotoMarker interface this class implements.
        if (selection instanceof IMarker) {
            IMarker marker = (IMarker) selection;
            IDE.gotoMarker(this, marker);
            return true;
        }
        return false;
    }

    // --------- ISelectionListener --------------------------------------
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // Selections made in this editor are ignored, so moving the caret here never clears or
        // redraws its own highlights.
        if (part == this) {
            return;
        }
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        IStructuredSelection ss = (IStructuredSelection) selection;
        // Only the first element of a multi-selection is used.
        if (!(ss.getFirstElement() instanceof ModelObject)) {
            return;
        }

        ModelObject mo = (ModelObject) ss.getFirstElement();

        // reset highlight
        resetHighlightRange();

        // remove any current search annotations
        if (am != null) {
            // Search annotations from the previous selection are cleared, so only the current
            // node's lines stay marked.
            Iterator<?> it2 = am.getAnnotationIterator();
            while (it2.hasNext()) {
                Annotation an = (Annotation) it2.next();
                if (an.getType()
                        .equals("org.eclipse.rtsc.xdctools.model.ui.search")) {
                    am.removeAnnotation(an);
                }
            }
        }

        ScriptNode script = null;

        IModelNode modelNode = mo.getModelNode();
        // The script node is resolved in one of three ways: from a spec object's qualified name
        // when there is no model node, directly from a ScriptNode, or from a ConfigNode's id. Each
        // id is passed through getNodeId first.
        if (modelNode == null) {
            Node specObj = mo.getSpecObj();
            if (specObj != null) {
                ConfigScriptFile s = getCfgEditor().getConfigScriptFile();
                String id = specObj.getQualName();
                id = s.getNodeId(id);
                script = s.getNode(id);
            }
        }
        if (modelNode instanceof ScriptNode) {
            script = (ScriptNode) modelNode;
        }
        else if (modelNode instanceof ConfigNode) {
            // get Id from Node
            String id = ((ConfigNode) modelNode).getId();
            // get ScriptNode associated with Id
            ConfigScriptFile s = getCfgEditor().getConfigScriptFile();
            id = s.getNodeId(id);
            if (id != null) {
                script = s.getNode(id);
            }
        }
        if (script == null) {
            return;
        }

        // highlight main range
        if (script.getDef() != null) {
            Integer[] lines = script.getDef().getLineNumbers();
            try {
                Document doc = getDocument();
                int offset = doc.getLineOffset(lines[0]);
                int lastLine = lines[lines.length - 1];
                int lastLineSize = doc.getLineLength(lastLine);
                int lastLineOff = doc.getLineOffset(lastLine) + lastLineSize;
                setHighlightRange(offset, lastLineOff - offset, true);
            }
            catch (BadLocationException e) {
            }
        }

        // collect all lines for this node
        Set<Integer> lines = new TreeSet<Integer>();
        // get lines for the Node
        for (int s : script.getScriptLineNumbers()) {
            lines.add(s);
        }
        // and lines for config param
        if (script.isInstance() && !script.isConfig()) {
            String id = script.getId();
            ScriptNode param = pce.getConfigScriptFile().getParam(id);
            if (param != null) {
                for (int s : param.getScriptLineNumbers()) {
                    lines.add(s);
                }
            }
        }

        // add annotations for all lines
        if (am != null) {
            // Each line gets its own search annotation spanning the full line; lines past the end
            // of the document are skipped.
            for (int line : lines) {
                try {
                    Document doc = getDocument();
                    int offset = doc.getLineOffset(line);
                    int lineSize = doc.getLineLength(line);
                    ConfigAnnotation an =
                            new ConfigAnnotation(
                                    "org.eclipse.rtsc.xdctools.model.ui.search",
                                    null);
                    an.setText(script.getDisplayName());
                    Position position = new Position(offset, lineSize);
                    am.addAnnotation(an, position);
                }
                catch (BadLocationException e) {
                }
            }
        }
    }

}
