/*
 * Tests configuration edits as operations on the script of a proxy editor session. Each test calls
 * editor(), which loads the test repository, builds the proxy and parses a two-line script using
 * pkg.Mod. The proxy answers the session calls from this test's fields and records the Source text
 * updates and configuration runs. Operations run through the shared ConfigOperationHistory under
 * one undo context, and the tests check the script lines after execute, undo and redo.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.junit.jupiter.api.Test;

/** Edits of the configuration as script operations: assign a value, use and remove a module, undo and redo. */
class ConfigOperationTest {

    final ConfigOperationHistory history = new ConfigOperationHistory();
    final ConfigOpUndoContext context = new ConfigOpUndoContext("/p/app.cfg");
    final List<String> texts = new ArrayList<String>();
    /**
     * An array holds the run count so the proxy's lambda can change it.
     */
    final int[] runs = { 0 };
    Model model;
    ConfigScriptFile csf;

    /** The editor session: the script, the history, the Source tab's text, the runs. */
    ICfgSessionEditor editor() throws Exception {
        File repo = new File(getClass().getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
        model = new Model(new ModelDB(repo.getPath()));
        // The proxy dispatches on the method name alone. Other methods return null.
        ICfgSessionEditor ed = (ICfgSessionEditor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICfgSessionEditor.class }, (p, m, a) -> switch (m.getName()) {
                case "getConfigScriptFile" -> csf;
                case "getOperationHistory" -> history;
                case "getUndoContext" -> context;
                case "getModel" -> model;
                // updateSourceText returns void, so the text is recorded and null returned either
                // way.
                case "updateSourceText" -> texts.add((String) a[0]) ? null : null;
                // Each configuration refresh adds one to runs[0]. The expression only exists to
                // return null.
                case "refreshConfigModel" -> runs[0]++ > 0 ? null : null;
                default -> null;
                });
        // The proxy reads csf on each call, so creating the script after the proxy still lets the
        // script reach itself through the editor.
        csf = new ConfigScriptFile(ed, null, "/p/app.cfg", "app");
        csf.getLines().addAll(List.of("var Mod = xdc.useModule('pkg.Mod');", "Mod.count = 5;"));
        csf.parseConfigFile(false);
        return ed;
    }

    @Test
    void assignedValueGoesToTheScriptAndBackOnUndo() throws Exception {
        ICfgSessionEditor ed = editor();
        ModelObject count = model.get(model.get("pkg.Mod"), "count");
        // The memento records the currentvalue change from 5 to 7 on count. The operation takes
        // the old and new values from it.
        ConfigMemento memento = new ConfigMemento(ed, new PropertyChangeEvent(count, "currentvalue", "5", "7"));
        count.setPropertyValue("count", 7);
        ConfigAssignValueOperation.AddAssignValueOperation("Assign pkg.Mod.count", 0, memento);
        assertEquals(List.of("var Mod = xdc.useModule('pkg.Mod');", "Mod.count = 7;"), csf.getLines());
        assertEquals("var Mod = xdc.useModule('pkg.Mod');\nMod.count = 7;\n", texts.get(0));
        assertEquals(1, runs[0]);

        history.undo(context, null, null);
        assertEquals("Mod.count = 5;", csf.getLines().get(1));
        history.redo(context, null, null);
        assertEquals("Mod.count = 7;", csf.getLines().get(1));
        // Three runs: one for the assignment, one for the undo and one for the redo.
        assertEquals(3, runs[0]);
    }

    /** The editor's tree holds the script's modules at its root: they are at the top (the server's edits name them). */
    @Test
    void moduleAtTheRootIsAtTheTop() throws Exception {
        editor();
        // The root is built from the parsed script, four levels deep, so the module's first child
        // is its count property.
        ModelObject root = model.getModelObjectFactory().createRoot((IScriptNode) csf.getRootNode(), 4);
        ModelObject mod = root.getChildren().get(0);
        ModelObject count = mod.getChildren().get(0);
        assertEquals(mod, ModelObject.findParentModInst(count));
    }

    @Test
    void moduleIsUsedAndRemoved() throws Exception {
        ICfgSessionEditor ed = editor();
        ModelObject impl = model.get("pkg.Impl");
        // A MODULES event whose new value holds pkg.Impl adds a useModule line right after the
        // existing one, at index 1.
        history.execute(new ConfigImportModOperation("Use Impl", 0, new ConfigMemento(ed,
                new PropertyChangeEvent(impl, "MODULES", null, new ModelObject[] { impl }))), null, null);
        assertEquals("var Impl = xdc.useModule('pkg.Impl');", csf.getLines().get(1));

        // An old value of pkg.Impl and a new value of null deletes the module's statement from the
        // script.
        history.execute(new DeleteConfigOperation("Delete pkg.Impl", 0, new ConfigMemento(ed,
                new PropertyChangeEvent(impl, "MODULES", impl, null))), null, null);
        assertFalse(csf.getLines().toString().contains("pkg.Impl"));
        history.undo(context, null, null);
        assertEquals("var Impl = xdc.useModule('pkg.Impl');", csf.getLines().get(1));
    }
}
