package org.eclipse.rtsc.xdctools.model.elements;

import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Listener to changes of model objects: a general change of an object, or a change of one of its
 * properties. A listener that is gone throws {@link DisposedListenerException} and is then dropped.
 */
public interface IModelObjectChangeListener {

	public void notifyModelObjectChangeListeners(ModelObject modelObject)
			throws DisposedListenerException;

	public void notifyModelObjectChangeListeners(PropertyChangeEvent event)
			throws DisposedListenerException;
}
