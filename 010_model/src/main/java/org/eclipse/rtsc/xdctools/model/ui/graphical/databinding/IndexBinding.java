/*
 * Integer binding whose shared factory goes through the inherited bindValueAsIndex helper, so the
 * bound integer comes from the value's index instead of the value itself.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;

import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public class IndexBinding extends IntegerBinding {
    public static IModelBindingFactory<IModelInteger> factory = new Factory();

    private static class Factory extends IntegerBinding.Factory {
        public IModelInteger bind(ModelContext mc, String guid) {
            return super.bindValueAsIndex(mc, guid);
        }
    }
}
