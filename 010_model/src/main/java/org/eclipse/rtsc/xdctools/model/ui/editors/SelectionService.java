/*
 * Hooks one shared listener into the post-selection events of each registered page. When a page's
 * selection settles, that listener passes it to every added selection listener. The set of pages
 * keeps a page from being hooked twice.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.util.HashSet;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.ISelectionListener;

/**
 * The selection service of one editor: the selections of the view pages registered with it (the
 * Available Products pages) go to its listeners (the editor).
 */
public class SelectionService {

    private final ListenerList<ISelectionListener> listeners = new ListenerList<ISelectionListener>();
    private final HashSet<IPostSelectionProvider> pages = new HashSet<IPostSelectionProvider>();
    /**
     * One listener instance serves all pages, so unregistering removes exactly what registering
     * added.
     */
    private final ISelectionChangedListener forward = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            for (ISelectionListener l : listeners) {
                // No workbench part is given, so listeners receive null as the part.
                l.selectionChanged(null, event.getSelection());
            }
        }
    };

    public void addSelectionListener(ISelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(ISelectionListener listener) {
        listeners.remove(listener);
    }

    public void registerViewPage(IPostSelectionProvider page) {
        // A page already in the set makes add return false, so its selection is never forwarded
        // twice.
        if (pages.add(page)) {
            page.addPostSelectionChangedListener(forward);
        }
    }

    public void unRegisterViewPage(IPostSelectionProvider page) {
        // A page that was never registered is left untouched.
        if (pages.remove(page)) {
            page.removePostSelectionChangedListener(forward);
        }
    }
}
