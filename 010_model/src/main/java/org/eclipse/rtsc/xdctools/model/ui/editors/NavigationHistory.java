package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Back/forward/home history of the places an editor showed. Pages report where they are (addToHistory); the
 * handler moves the editor to a place. Places added during a group operation count as one step (the last one
 * wins), and places reported while the history itself navigates are not recorded.
 */
public class NavigationHistory<T> {

    /** Moves the editor to a place. */
    public interface INavigationHandler<T> {
        boolean canNavigate(T memento);

        void onNavigate(T memento);
    }

    /** Something that can tell where it is. */
    public interface INavigable<T> {
        T getNavigationMemento();
    }

    private static final int MAX_ENTRIES = 50;

    private final INavigationHandler<T> handler;
    private final List<T> entries = new ArrayList<T>();
    private int current = -1;
    private T home;
    private int groupDepth = 0;
    private boolean groupEntryAdded = false;
    private boolean navigating = false;
    private Action backAction;
    private Action forwardAction;
    private Action homeAction;

    public NavigationHistory(INavigationHandler<T> handler) {
        this.handler = handler;
    }

    public void addToHistory(INavigable<T> navigable) {
        if (!navigating) {
            add(navigable.getNavigationMemento());
        }
    }

    private void add(T memento) {
        if (memento == null) {
            return;
        }
        if (groupDepth > 0 && groupEntryAdded && current >= 0) {
            // a group counts as one step: its later places replace its first
            entries.set(current, memento);
        } else if (current < 0 || !memento.equals(entries.get(current))) {
            while (entries.size() > current + 1) {
                entries.remove(entries.size() - 1);
            }
            entries.add(memento);
            if (entries.size() > MAX_ENTRIES) {
                entries.remove(0);
            }
            current = entries.size() - 1;
            if (groupDepth > 0) {
                groupEntryAdded = true;
            }
        }
        // a group may replace its entry by one equal to the one before it
        if (current > 0 && entries.get(current).equals(entries.get(current - 1))) {
            entries.remove(current--);
            groupEntryAdded = false;
        }
        updateActionState();
    }

    public void startGroupOperation() {
        if (groupDepth++ == 0) {
            groupEntryAdded = false;
        }
    }

    public void endGroupOperation() {
        if (groupDepth > 0) {
            groupDepth--;
        }
    }

    public boolean isNavigationInProgress() {
        return navigating;
    }

    public void setHome(T home) {
        this.home = home;
        updateActionState();
    }

    /**
     * Goes to a new place (a link, home): the handler moves there, opening its page when needed, and the place is
     * added after the current one. canNavigate only checks the places of the history, whose pages may be gone.
     */
    public void gotoPage(T memento) {
        if (memento == null) {
            return;
        }
        startGroupOperation();
        try {
            handler.onNavigate(memento);
            add(memento);
        } finally {
            endGroupOperation();
        }
    }

    public void goHome() {
        gotoPage(home);
    }

    private int findNavigable(int from, int step) {
        for (int i = from + step; i >= 0 && i < entries.size(); i += step) {
            if (handler.canNavigate(entries.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean canGoBack() {
        return findNavigable(current, -1) >= 0;
    }

    public boolean canGoForward() {
        return findNavigable(current, 1) >= 0;
    }

    public void goBack() {
        moveTo(findNavigable(current, -1));
    }

    public void goForward() {
        moveTo(findNavigable(current, 1));
    }

    private void moveTo(int index) {
        if (index < 0) {
            return;
        }
        current = index;
        navigating = true;
        try {
            handler.onNavigate(entries.get(index));
        } finally {
            navigating = false;
        }
        updateActionState();
    }

    /** Adds back, forward and home to a page's toolbar. */
    public void addActions(IToolBarManager toolBarManager) {
        if (backAction == null) {
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            backAction = new Action("Back") { //$NON-NLS-1$
                public void run() {
                    goBack();
                }
            };
            backAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
            backAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
            forwardAction = new Action("Forward") { //$NON-NLS-1$
                public void run() {
                    goForward();
                }
            };
            forwardAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
            forwardAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
            homeAction = new Action("Home") { //$NON-NLS-1$
                public void run() {
                    goHome();
                }
            };
            homeAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_ETOOL_HOME_NAV));
        }
        toolBarManager.add(backAction);
        toolBarManager.add(forwardAction);
        toolBarManager.add(homeAction);
        updateActionState();
    }

    public void updateActionState() {
        if (backAction != null) {
            backAction.setEnabled(canGoBack());
            forwardAction.setEnabled(canGoForward());
            homeAction.setEnabled(home != null);
        }
    }
}
