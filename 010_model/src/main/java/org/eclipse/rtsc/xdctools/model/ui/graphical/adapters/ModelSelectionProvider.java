/*
 * Wraps one guid so that the object it currently resolves to can be offered as a JFace selection;
 * the guid is resolved again on every getSelection call.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * Selection provider exposing the model object bound to a guid.
 * Setting the selection and selection listeners are not supported.
 */
public class ModelSelectionProvider implements ISelectionProvider {
	
    private final ModelContext context; 
    private final String guid;
    
    public ModelSelectionProvider(ModelContext context, String guid) {
    	this.context = context;
    	this.guid = guid;
    }

    /**
     * Listeners are not stored, and setSelection does nothing, so this provider never notifies
     * anyone.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {}

	/**
	 * Resolves the guid, dereferences it through the model and lets the model's object factory
	 * build the final selection; if either lookup returns null, the selection is empty.
	 */
	public ISelection getSelection() {
		ModelObject mo = context.get(guid);
		if (mo == null) {
			return StructuredSelection.EMPTY;
		}
		ModelObject deref = context.getModel().dereference(mo);
		if (deref == null) {
			return StructuredSelection.EMPTY;
		}
		StructuredSelection s = new StructuredSelection(deref); 
		return context.getModel().getModelObjectFactory().createSelection(s);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {}

	public void setSelection(ISelection selection) {}
	
}
