package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;

/**
 * A value that a page's script sets for the editor (its title, its home page), served under the page's URL. Each
 * change is passed on to the editor's listeners registered for that URL.
 */
public abstract class AbstractEditorValueBinding<T> extends AbstractBindValue {

    public interface IValueChangedListener<T> {
        void onValueChanged(T newValue, T oldValue);
    }

    protected final String url;

    protected AbstractEditorValueBinding(AbstractBindFactory factory, String url, T initialValue) {
        super(factory, initialValue);
        this.url = url;
    }

    protected abstract void fireChangedListeners(T oldValue, T newValue);

    @SuppressWarnings("unchecked")
    @Override
    protected void onValueChanged(Object oldValue, Object newValue) {
        fireChangedListeners((T) oldValue, (T) newValue);
        super.onValueChanged(oldValue, newValue);
    }
}
