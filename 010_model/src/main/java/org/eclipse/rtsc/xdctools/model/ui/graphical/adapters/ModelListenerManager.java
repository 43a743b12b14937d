/*
 * Relays model property changes to the widget listeners held by AbstractModelListeners. The first
 * listener added attaches this manager to the model as a property change listener, and removing
 * the last one detaches it. On VALIDATE_START only the registered validation listeners refresh
 * their widgets; on VALIDATE_END all listeners do; other events are ignored. Deactivation
 * unregisters each listener's model object listeners and stops refreshing; reactivation triggers a
 * full refresh.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.ccstudio.grace.data.IActivationListener;
import com.ti.ccstudio.grace.databinding.ChangeListeners;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.Model;

/**
 * Tracks changes on component and notifies Change Listeners of any changes from model.
 * Manages whether listeners are active or inactive.
 * 
 */
public class ModelListenerManager implements IPropertyChangeListener, IActivationListener {

    private HashSet<AbstractModelListener> listeners = null;
    /**
     * Non-null only while at least one listener is registered.
     */
    private Model model = null;
    /**
     * While false, property changes are ignored until the next activation.
     */
    private boolean enabled = true;
    /**
     * Kept null whenever it would be empty, which the null check in propertyChange relies on.
     */
    private HashSet<AbstractModelListener> validationListeners = null;
    //Start active
    private boolean active = true;

    public ModelListenerManager() {
    	this.listeners = new HashSet<AbstractModelListener>();
    	this.model = null; //Keep set blank until a listener has been added
    }
    
    /**
     * The model is taken only from the call that adds the first listener; the model argument of
     * later calls is ignored.
     */
    void addModelListener(AbstractModelListener listener, Model model) {
    	if (listeners.isEmpty()) {
    		this.model = model;
    		this.model.addPropertyChangeListener(this);
    	}
    	this.listeners.add(listener);
    }
    
    /**
     * Must follow a matching addModelListener; emptying the set detaches this manager from the
     * model.
     */
    void removeModelListener(AbstractModelListener listener) {
    	this.listeners.remove(listener);
    	if (listeners.isEmpty()) {
    		model.removePropertyChangeListener(this);
    		this.model = null;
    	}
    }

    public void propertyChange(PropertyChangeEvent event) {
    	if (enabled) {
    		try {
    			String property = event.getProperty();
        		// Any event other than VALIDATE_END returns here, after refreshing the validation
        		// listeners if the event was VALIDATE_START. An exception, such as from a null
        		// property name, also ends handling with no refresh.
        		if (!property.equals("VALIDATE_END")) { //$NON-NLS-1$
    				if (validationListeners != null && property.equals("VALIDATE_START")) { //$NON-NLS-1$
    					//Set to only refresh the validation listeners.
    					enableListeners(validationListeners);
    				}        			
    				return;
    			}
    		}
    		catch (Exception ex) {
    			return;
    		}
    		//Inform listeners about model refresh.
    		enableListeners(listeners); 	
    	}
    }
    
    private void enableListeners(HashSet<AbstractModelListener> listenerSet) {
    	//each widget listener is updated at most once per pass
    	final HashSet<IModelChangedListener> notified = new HashSet<IModelChangedListener>();
    	for(final Iterator<AbstractModelListener> i = listenerSet.iterator(); i.hasNext(); ) { 
    		i.next().iterateOver(new ChangeListeners.IVisitor<IModelChangedListener>() {
				public void visit(IModelChangedListener o) {
					// A widget listener reachable from several AbstractModelListeners is updated
					// only once; for example, one listener held under two guids gets a single
					// updateWidgetFromObjectModel call.
					if (!notified.contains(o)) {
						notified.add(o);
						o.updateWidgetFromObjectModel();
					}
				}
    		});
    	}		
    }

    /**
     * Detaches each listener from its model objects but keeps it in the set, so a later
     * reactivation can refresh it.
     */
    private void disableListeners() {
    	for(final Iterator<AbstractModelListener> i = listeners.iterator(); i.hasNext(); ) { 
    		AbstractModelListener aml = i.next();
    		aml.unregisterModelObjectListeners();
    	}    	
    }
    
    private void enableListeners(boolean enable) {
    	// Acts only when the state changes, so repeated activations do not refresh twice.
    	if (enabled != enable) {
    		enabled = enable;
    		if (enabled) {
    			enableListeners(listeners);
    		}
    		else {
    			disableListeners();
    		}
    	}
    }
    
    public void onActivated(boolean enabled) {
    	// The active flag is stored even when the enabled state does not change.
    	active = enabled; //Add reference to active status
	    enableListeners(enabled);
	}

	boolean isActive() {
		return active;
	}
	
	public void printDiagnostics() {	
		// Validation listeners are printed only when the main set is empty.
		if (listeners != null && !listeners.isEmpty()) {
			for (Iterator<AbstractModelListener> it = listeners.iterator(); it.hasNext();) {
				AbstractModelListener l = it.next();
				System.out.append("Guid not disposed: "); //$NON-NLS-1$
				System.out.append(l.toString());
				System.out.append("\n"); //$NON-NLS-1$
			}
		}
		else if (validationListeners != null) {
			for (Iterator<AbstractModelListener> it = validationListeners.iterator(); it.hasNext();) {
				AbstractModelListener l = it.next();
				System.out.append("Action Guid not disposed: "); //$NON-NLS-1$
				System.out.append(l.toString());
				System.out.append("\n"); //$NON-NLS-1$
			}			
		}
	}

	public void addValidationListener(AbstractModelListener validator) {
		if (validationListeners == null) {
			validationListeners = new HashSet<AbstractModelListener>();
		}
		validationListeners.add(validator);
	}
	
	public void removeValidationListener(AbstractModelListener validator) {
		if (validationListeners != null) {
			validationListeners.remove(validator);
			// Resetting to null lets propertyChange skip the validation refresh with a simple null
			// check.
			if (validationListeners.isEmpty()) {
				validationListeners = null;
			}
		}
	}
}
