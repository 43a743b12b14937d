/*
 * Asks a delegate whether it can bind to a given model object along with a model listener.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;

interface ILazyDelegate {
    boolean canBindTo(ModelObject m, AbstractModelListener aml);
}
