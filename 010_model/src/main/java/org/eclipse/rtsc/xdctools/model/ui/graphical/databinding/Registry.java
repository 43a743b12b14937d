/*
 * Holds (URL, listener) registrations for one kind of editor value and passes a change only to the
 * listeners registered under exactly that URL. Adding and removing lock the registry; firing
 * copies the matching listeners while holding the lock and calls them after releasing it. A
 * listener can therefore add or remove registrations from inside its callback without changing the
 * list being walked.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of an editor value, each registered for the URL of the page whose value it follows.
 */
public class Registry<T> {
    private final List<Entry<T>> entries = new ArrayList<Entry<T>>();

    private static class Entry<T> {
        private final String url;
        private final AbstractEditorValueBinding.IValueChangedListener<T> listener;

        Entry(String url, AbstractEditorValueBinding.IValueChangedListener<T> listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    /**
     * Duplicates are kept, so a listener added twice for one URL is called twice per change.
     */
    public synchronized void addChangedListener(String url, AbstractEditorValueBinding.IValueChangedListener<T> listener) {
        entries.add(new Entry<T>(url, listener));
    }

    /** Removes every registration of the listener. */
    public synchronized void removeChangedListener(AbstractEditorValueBinding.IValueChangedListener<T> listener) {
        // Walks backwards so that removing an entry does not shift the next one to be checked
        // under the index.
        for (int i = entries.size(); i-- > 0;) {
            // Compares by identity, so an equal but different listener object stays registered.
            if (entries.get(i).listener == listener) {
                entries.remove(i);
            }
        }
    }

    public void fireChangedListeners(String url, T oldValue, T newValue) {
        List<AbstractEditorValueBinding.IValueChangedListener<T>> targets = new ArrayList<AbstractEditorValueBinding.IValueChangedListener<T>>();
        synchronized (this) {
            for (Entry<T> e : entries) {
                if (e.url.equals(url)) {
                    targets.add(e.listener);
                }
            }
        }
        for (AbstractEditorValueBinding.IValueChangedListener<T> l : targets) {
            // The listener interface takes the new value first, so the arguments are swapped
            // relative to this method's parameters.
            l.onValueChanged(newValue, oldValue);
        }
    }
}
