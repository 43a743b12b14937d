/*
 * Drives the snippets preference page against a TestPlugin whose store is a file in the temp
 * folder. The first test adds a template, saves with performOk and reads the result back from a
 * ViewHarness tree. It then disposes the view, saves again and checks that nothing was reported to
 * JFace's status handler. The second test installs a GraceUIPlugin whose store turns the dev tools
 * on, builds the page in a shell, and uses addButton's depth-first search to reach the category
 * row.
 */
package com.ti.grace.ui.snippets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.grace.ui.snippets.TestPlugin;
import com.ti.grace.ui.snippets.views.ViewHarness;

class GraceSnippetsPreferencePageTest {

    @Test
    void aSnippetStoredByThePageShowsInTheView(@TempDir File dir) throws Exception {
        // The plug-in object is not kept; the test relies on constructing it, which also
        // initializes the default preferences.
        new TestPlugin(dir);
        ViewHarness harness = new ViewHarness();
        assertEquals(List.of(), harness.shown());

        GraceSnippetsPreferencePage page = new GraceSnippetsPreferencePage();
        page.getTemplateStore().add(new TemplatePersistenceData(
                new Template("blink", "Toggle the LED", "Grace", "P1OUT ^= BIT0;", true), true));
        page.performOk();
        // The drawer is named after the template's context, Grace, and the entry after its name,
        // blink.
        assertEquals(List.of("Grace: blink"), harness.shown());

        harness.view.dispose(); // a closed view no longer follows the preferences
        harness.shell.dispose();
        List<IStatus> errors = new ArrayList<>();
        // Any status JFace reports through Policy is collected here, so an error raised while
        // saving with no open view fails the assertEquals below.
        Policy.setStatusHandler(new StatusHandler() {
            public void show(IStatus status, String title) {
                errors.add(status);
            }
        });
        page.getTemplateStore().add(new TemplatePersistenceData(
                new Template("off", "", "Grace", "P1OUT = 0;", true), true));
        page.performOk();
        assertEquals(List.of(), errors);
    }

    @Test
    void withDevToolsOnTheContextRowAddsNewCategoriesOnly(@TempDir File dir) {
        new TestPlugin(dir);
        PreferenceStore grace = new PreferenceStore();
        grace.setValue("EnableGraceDevTools", true);
        new GraceUIPlugin() {
            public IPreferenceStore getPreferenceStore() {
                return grace;
            }
        };
        Shell shell = new Shell(Display.getDefault());
        try {
            new GraceSnippetsPreferencePage().createControl(shell);
            // In the Add button's parent, child 2 is the category name field and child 3 is the
            // Add button.
            Control[] row = addButton(shell).getParent().getChildren();
            Text name = (Text) row[2];
            Button add = (Button) row[3];
            name.setText("Grace");
            // A name that is already a category leaves Add disabled, and a new name such as Timers
            // enables it. After Timers is added, typing it again disables the button.
            assertFalse(add.isEnabled());
            name.setText("Timers");
            assertTrue(add.isEnabled());
            // notifyListeners fires the button's selection listeners directly, the same as a
            // click.
            add.notifyListeners(SWT.Selection, new Event());
            name.setText("Timers");
            assertFalse(add.isEnabled());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Searches the children depth-first and returns the first Button whose text is exactly Add. It
     * returns null if no such button is found.
     */
    static Button addButton(Composite parent) {
        for (Control c : parent.getChildren()) {
            Button found = c instanceof Button b && "Add".equals(b.getText()) ? b
                    : c instanceof Composite inner ? addButton(inner) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
