/*
 * Places a SnippetsView in a new shell on fake workbench objects. The page lists and activates
 * editors from the editors list, and the action bars return fresh menu and toolbar managers. The
 * constructor calls init and then createPartControl, as the workbench does. tree() and shown()
 * read back what the view displays.
 */
package com.ti.grace.ui.snippets.views;

import static com.ti.grace.ui.snippets.ConfigEditorFake.fake;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;

/** The Snippets view in a shell, on a workbench page holding the given editors (the first is the active one). */
public class ViewHarness {
    public final Shell shell = new Shell(Display.getDefault());
    public final SnippetsView view = new SnippetsView();
    /**
     * The list can still be changed after construction: the page's lambdas read it on every call,
     * so tests can open or close editors later.
     */
    final List<IEditorPart> editors = new ArrayList<>();

    public ViewHarness(IEditorPart... open) throws Exception {
        editors.addAll(List.of(open));
        // Each call wraps every editor in a new fake reference. The active editor is the first in
        // the list, or null when the list is empty.
        IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of(
                "getEditorReferences", (Function<Object[], Object>) a -> editors.stream()
                        .map(e -> fake(IEditorReference.class, Map.of("getEditor", e))).toArray(IEditorReference[]::new),
                "getActiveEditor", (Function<Object[], Object>) a -> editors.isEmpty() ? null : editors.get(0)));
        IActionBars bars = fake(IActionBars.class,
                Map.of("getMenuManager", new MenuManager(), "getToolBarManager", new ToolBarManager()));
        view.init(fake(IViewSite.class, Map.of("getPage", page, "getActionBars", bars)));
        view.createPartControl(shell);
    }

    Tree tree() {
        // This assumes the view's tree is the first child of the shell.
        return (Tree) shell.getChildren()[0];
    }

    /** "drawer: entry, entry" per drawer shown. */
    public List<String> shown() {
        // Each drawer becomes one line. For example, drawer Clock with entries init and setDCO
        // gives "Clock: init, setDCO", and a drawer with no entries gives "Clock: ".
        List<String> drawers = new ArrayList<>();
        for (TreeItem drawer : tree().getItems()) {
            List<String> entries = new ArrayList<>();
            for (TreeItem entry : drawer.getItems())
                entries.add(entry.getText());
            drawers.add(drawer.getText() + ": " + String.join(", ", entries));
        }
        return drawers;
    }
}
