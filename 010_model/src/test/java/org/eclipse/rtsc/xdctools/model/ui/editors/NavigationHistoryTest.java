package org.eclipse.rtsc.xdctools.model.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.junit.jupiter.api.Test;

class NavigationHistoryTest {

    /** An editor showing one page at a time; pages report themselves when shown, as the editor's pages do. */
    static class Editor implements NavigationHistory.INavigationHandler<PageReference>,
            NavigationHistory.INavigable<PageReference> {
        /**
         * The history is built with this editor as its handler, so every goBack, goForward, goHome
         * and gotoPage ends in onNavigate below.
         */
        final NavigationHistory<PageReference> history = new NavigationHistory<>(this);
        final Set<String> closed = new HashSet<>();
        final List<PageReference> navigated = new ArrayList<>();
        PageReference shown;

        /**
         * A fresh memento is created on each call, so equal guids give equal but separate
         * references.
         */
        void show(String guid) {
            shown = new PageReference(guid, null);
            history.addToHistory(this);
        }

        /**
         * Guids in closed are refused. The tests add a guid here to make the history treat that
         * entry as unreachable.
         */
        public boolean canNavigate(PageReference ref) {
            return !closed.contains(ref.getModelGuid());
        }

        /**
         * The handler navigates through show, so the page it moves to reports itself to the
         * history, just as a page does when the user shows it.
         */
        public void onNavigate(PageReference ref) {
            navigated.add(ref);
            show(ref.getModelGuid());
        }

        public PageReference getNavigationMemento() {
            return shown;
        }
    }

    @Test
    void backForwardAndHomeMoveBetweenPages() {
        Editor ed = new Editor();
        ed.show("ti.Clock");
        ed.show("ti.Timer");
        ed.history.setHome(new PageReference("ti.Home", null));
        assertTrue(ed.history.canGoBack());
        assertFalse(ed.history.canGoForward());

        ed.history.goBack();
        assertEquals("ti.Clock", ed.shown.getModelGuid());
        assertTrue(ed.history.canGoForward());
        ed.history.goForward();
        assertEquals("ti.Timer", ed.shown.getModelGuid());

        // goHome shows the home reference and records it as a new place. Going back from it
        // therefore returns to ti.Timer rather than leaving the history.
        ed.history.goHome();
        assertEquals("ti.Home", ed.shown.getModelGuid());
        ed.history.goBack();
        assertEquals("ti.Timer", ed.shown.getModelGuid());

        // a new place after going back drops the forward entries
        ed.history.goBack();
        ed.show("ti.Hwi");
        assertFalse(ed.history.canGoForward());
        ed.history.goBack();
        assertEquals("ti.Clock", ed.shown.getModelGuid());
    }

    @Test
    void groupIsOneStepAndClosedPagesAreSkipped() {
        Editor ed = new Editor();
        ed.show("a");
        // Between start and end, the reports for b and c make one entry standing at c. The history
        // is then a, c, d, so going back from d gives c.
        ed.history.startGroupOperation();
        ed.show("b");
        ed.show("c");
        ed.history.endGroupOperation();
        ed.show("d");

        ed.history.goBack();
        assertEquals("c", ed.shown.getModelGuid());
        // With a closed, nothing reachable lies behind c, so canGoBack turns false. It turns true
        // again once the set is cleared.
        ed.closed.add("a");
        assertFalse(ed.history.canGoBack());
        ed.closed.clear();
        ed.history.goBack();
        assertEquals("a", ed.shown.getModelGuid());

        // a hot link opens its page (not open yet) and is where the history stands
        ed.closed.add("e");
        // e is in closed, so canNavigate refuses it, yet gotoPage still opens it. Going back
        // afterwards lands on a, the place the history stood at before the jump.
        ed.history.gotoPage(new PageReference("e", "Basic"));
        assertEquals("e", ed.shown.getModelGuid());
        ed.history.goBack();
        assertEquals("a", ed.shown.getModelGuid());

        // a group that first reports the place already shown keeps that place behind its new one
        ed.history.startGroupOperation();
        ed.show("a");
        ed.show("f");
        ed.history.endGroupOperation();
        ed.history.goBack();
        assertEquals("a", ed.shown.getModelGuid());
    }
}
