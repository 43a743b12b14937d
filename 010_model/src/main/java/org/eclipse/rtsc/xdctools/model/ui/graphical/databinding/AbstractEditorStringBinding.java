package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindFactory;

/**
 * A text value a page's script sets for the editor; empty until set.
 */
public abstract class AbstractEditorStringBinding extends AbstractEditorValueBinding<String> {

    protected AbstractEditorStringBinding(AbstractBindFactory factory, String url) {
        super(factory, url, ""); //$NON-NLS-1$
    }

    @Override
    public Class<?> getType() {
        return String.class;
    }
}
