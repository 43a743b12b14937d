/*
 * Creates a binding of type T for a guid looked up within a model context.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.IBind;

import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public interface IModelBindingFactory<T extends IBind> {
    T bind(ModelContext mc, String guid);
}
