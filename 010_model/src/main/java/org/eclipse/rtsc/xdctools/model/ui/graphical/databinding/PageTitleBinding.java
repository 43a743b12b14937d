/*
 * String binding like the home-page one, but it fires changes into its own static registry, which
 * is separate from the home-page registry.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindFactory;

public class PageTitleBinding extends AbstractEditorStringBinding {
    public static Registry<String> registry = new Registry<String>();

    public PageTitleBinding(AbstractBindFactory m, String url) {
        super(m, url);
    }
    protected void fireChangedListeners(String oldVal, String newVal) {
        registry.fireChangedListeners(url, oldVal, newVal);
    }
}
