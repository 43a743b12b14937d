/*
 * Wires a BindingErrorManager to a NotificationArea on a real SWT form and checks a full round
 * trip. Adding a transient error shows a message link with the error count and text. Selecting the
 * Fix link reverts the error, empties the manager and hides the area again. BadValue is a minimal
 * error that records whether revertError was called. links collects the Link widgets depth first,
 * so the test finds the message and Fix links by their position.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.ShowTransientBindingErrorsInNotificationArea;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.NotificationArea;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.junit.jupiter.api.Test;

class TransientErrorNotificationTest {

    /** A value the model refused: the widget keeps the bad value until it is fixed or reverted. */
    static class BadValue implements BindingErrorManager.ITransientError {
        /**
         * Set by revertError; the test checks it after the Fix link is selected.
         */
        boolean reverted;

        public boolean hasTransientErrorChanged() {
            // Never reports a change, so the error stays as it was added until it is reverted.
            return false;
        }

        public String getErrorMessage() {
            return "value out of range";
        }

        public void dispose() {
        }

        public String getKey() {
            return "ti.Clock.tickPeriod";
        }

        public void revertError() {
            reverted = true;
        }

        public ModelObject getModuleUnit() {
            return null;
        }
    }

    /**
     * Walks depth first in child order: a Link is collected, any other Composite is searched, and
     * other controls are ignored.
     */
    static void links(Control c, List<Link> out) {
        if (c instanceof Link) {
            out.add((Link) c);
        } else if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                links(child, out);
            }
        }
    }

    @Test
    void badValueShowsInNotificationAreaAndFixRevertsIt() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        FormToolkit toolkit = new FormToolkit(display);
        BindingErrorManager manager = new BindingErrorManager();
        try {
            ScrolledForm form = toolkit.createScrolledForm(shell);
            NotificationArea area = new NotificationArea(form.getBody(), toolkit, form);
            new ShowTransientBindingErrorsInNotificationArea(manager, area);
            List<Link> links = new ArrayList<>();
            links(form.getBody(), links);
            // Relies on the area creating the message link before the Fix link within the form
            // body.
            Link message = links.get(0);
            Link fix = links.get(1);
            assertEquals("<a>Fix</a>", fix.getText());
            // With no errors yet, the message's parent composite is hidden.
            assertFalse(message.getParent().getVisible());

            BadValue bad = new BadValue();
            manager.addTransientError(bad);
            // The text begins with the count, then a link, then the error's own message.
            assertEquals("1 Error: <a></a> value out of range", message.getText());
            assertTrue(message.getParent().getVisible());

            // Firing Selection on the Fix link runs its listener directly, with no user input
            // needed.
            fix.notifyListeners(SWT.Selection, new Event());
            assertTrue(bad.reverted);
            assertEquals(0, manager.getErrorCount());
            assertFalse(message.getParent().getVisible());
        } finally {
            // Disposed in the reverse order of creation, and also when an assertion fails.
            manager.dispose();
            toolkit.dispose();
            shell.dispose();
        }
    }
}
