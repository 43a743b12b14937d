/*
 * Tests the graphical page of ui.dev.Clock bound to a PageTestEditor's model, using the Clock.xml
 * in the test repository. Preferences are installed once for the class and released after it. The
 * first test puts the page's widgets into a shell. It checks that the rate field shows the model's
 * 100 and that an edit reaches the script only once validation ends. It checks that the developer
 * Table page lists the module's properties and that a disposed table stops listening to the
 * module. The second test checks the guids of a boolean enumeration binding.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;

import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.PageTestEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.GraphicalEditorPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.TabularDataPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A module page's widgets are bound through the page's model context to the module's properties. */
class GraphicalBindingTest {

    /**
     * The editor's base class needs a preference store before any PageTestEditor is made.
     */
    @BeforeAll
    static void preferences() {
        PageTestEditor.usePreferences();
    }

    @AfterAll
    static void release() throws Exception {
        PageTestEditor.releasePreferences();
    }

    /** The graphical page of ui.dev.Clock (its Clock.xml: a page and the properties table) in a shell. */
    @Test
    void widgetEditChangesTheScriptAfterValidationAndTheTableListsProperties() throws Exception {
        PreferenceStore graceStore = new PreferenceStore();
        graceStore.setValue("EnableGraceDevTools", true);
        graceStore.setValue(GracePreferenceConstants.P_SHOWTABLES, true);
        // The anonymous plugin exists only to supply a store with the developer tools and tables
        // turned on. The finally block sets GraceUIPlugin's static plugin field back to null.
        new GraceUIPlugin() {
            @Override
            public IPreferenceStore getPreferenceStore() {
                return graceStore;
            }
        };
        PageTestEditor pce = new PageTestEditor();
        File xml = new File(getClass().getResource("/gui/packages/ui/dev/Clock.xml").toURI());
        GraphicalEditorPage page = GraphicalEditorPage.create(new ModelContext(pce, "ui.dev.Clock"), null, null, xml);
        // Before any widgets exist, the memento names the module with no page.
        assertEquals(new PageReference("ui.dev.Clock", null), page.getNavigationMemento());
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            ManagedForm form = new ManagedForm(shell);
            form.getForm().getBody().setLayout(new FillLayout());
            page.getViewer().setManagedForm(form);
            // createWidgets needs the managed form set first, and it builds into the form body.
            page.getViewer().createWidgets(form.getForm().getBody());
            // The first Text found depth-first is the rate field, showing the 100 from
            // PageTestEditor's tree.
            Text rate = find(shell, Text.class);
            assertEquals("100", rate.getText());

            // while the model validates the write waits
            pce.getModel().setValidating(true);
            rate.setText("250");
            // DefaultSelection, as when Enter is pressed, commits the typed value to the model.
            rate.notifyListeners(SWT.DefaultSelection, new Event());
            assertFalse(pce.script.getLines().toString().contains("250"));
            pce.getModel().setValidating(false);
            assertEquals("Clock.rate = 250;", pce.script.getLines().get(1));

            // the custom table page (developer tools) lists the module's properties
            page.getViewer().setCurrentPageByName("Table");
            // The event loop is drained so the switch to the Table page finishes before the
            // memento is read.
            while (Display.getDefault().readAndDispatch()) {
            }
            // the page shown is what navigating back returns to
            assertEquals(new PageReference("ui.dev.Clock", "Table"), page.getNavigationMemento());
            Tree table = find(shell, Tree.class);
            // The two rows are enabled then rate, the reverse of the order they were added in
            // PageTestEditor.
            assertEquals(List.of("enabled", "rate"), Arrays.stream(table.getItems()).map(TreeItem::getText).toList());

            // once the page is gone, a renamed entry of the module no longer reaches its table
            ModelObject clock = pce.getModel().get("ui.dev.Clock");
            shell.dispose();
            // A name change on a child element is sent to the module's listeners after the shell,
            // and with it the table, is gone.
            clock.notifyChangeListeners(new PropertyChangeEvent(new ModelElement(clock.getFactory(), "0"), ModelObject.ATTR_NAME, "a", "b"));
            assertFalse(clock.getChangeListeners().stream().anyMatch(l -> l instanceof TabularDataPage));
        } finally {
            // Disposing again here does no harm in SWT if the test body already did it, and it
            // covers the case where an assertion failed first.
            shell.dispose();
            Field plugin = GraceUIPlugin.class.getDeclaredField("plugin");
            plugin.setAccessible(true);
            plugin.set(null, null);
        }
    }

    /**
     * Searches depth-first in child order and returns the first control of the given type, or null
     * if there is none.
     */
    static <T extends Control> T find(Composite parent, Class<T> type) {
        for (Control c : parent.getChildren()) {
            T t = type.isInstance(c) ? type.cast(c) : c instanceof Composite ? find((Composite) c, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void firstChoiceOfABooleanListIsNamed() throws Exception {
        // The enumeration is bound with no widgets, straight from a binding context on the
        // module's properties.
        IModelEnumeration enabled = new ModelContext(new PageTestEditor(), "ui.dev.Clock").createBindingContext()
                .bindEnumeration("this.enabled");
        // For a boolean, each index's guid equals its enumerated value, the first choice included.
        assertEquals(enabled.getEnumeratedValues().get(0), enabled.getGuid(0));
        assertEquals(enabled.getEnumeratedValues().get(1), enabled.getGuid(1));
    }
}
