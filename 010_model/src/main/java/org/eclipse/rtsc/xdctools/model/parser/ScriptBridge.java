/*
 * Turns model object change events into undoable editor operations. A "currentvalue" change whose
 * script info is persistent becomes an "Assign <id>" operation built from a memento of the editor
 * and the event. A "Name" change is executed at once on the editor's operation history as a
 * "Rename <id>" operation. The ModelObject overload builds a "currentvalue" event and routes it
 * through the same path.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelArg;
import org.eclipse.rtsc.xdctools.model.elements.ModelConfig;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelField;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelProxy;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigAssignValueOperation;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigMemento;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigRenameMapElementOperation;

public class ScriptBridge implements IModelObjectChangeListener {

    private ICfgSessionEditor editor;

    public ScriptBridge(ICfgSessionEditor editor) {
        this.editor = editor;
    }
    
	
	@Override
	public void notifyModelObjectChangeListeners(
			PropertyChangeEvent evt) {
		
		if(evt == null) {
			return;
		}
    	try {
    		ModelObject mobj = null;
    		
			String prop = evt.getProperty();
			Object source = evt.getSource();
			if(prop.compareTo("currentvalue") == 0) {
				if(source instanceof ModelObject) {
					mobj = (ModelObject)source;
				}
				// A non-persistent value is not written to the script, so no operation is recorded
				// for it.
				IScriptInfo info = editor.getConfigScriptFile().getScriptInfoManager().getScriptInfo(mobj);
				if(info.isPersistent() == false) {
					return;
				}
				ConfigMemento order = new ConfigMemento(editor, evt);
				StringBuffer moName = new StringBuffer("Assign ");
				moName.append(mobj.getId());
				// Assignments are handed to the static AddAssignValueOperation instead of being
				// executed on the history here.
				ConfigAssignValueOperation.AddAssignValueOperation(moName.toString(), 0, order);
				return;
			}
			if(prop.equals("Name")) {
				// The source is cast without a check, so a rename event must come from a
				// ModelObject.
				mobj = (ModelObject)source;
				ConfigMemento order = new ConfigMemento(editor, evt);
				StringBuffer moName = new StringBuffer("Rename ");
				moName.append(mobj.getId());
				ConfigRenameMapElementOperation op = new ConfigRenameMapElementOperation(moName.toString(), 0, order);
				editor.getOperationHistory().execute(op, null, null);
			}
		}
		catch (final ExecutionException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			}
		}
	}


	@Override
	public void notifyModelObjectChangeListeners(ModelObject mo) {
		// Report a value change for config, arg, field, proxy and element objects
		if( (mo instanceof ModelConfig) ||
				(mo instanceof ModelArg) ||
				(mo instanceof ModelField)||
				(mo instanceof ModelProxy) ||
				(mo instanceof ModelElement)) {
			// The event's old value is the type attributes' previous value, and its new value is
			// the object's current value.
			PropertyChangeEvent evt = new PropertyChangeEvent(mo, "currentvalue", mo.getTypeAttrs().getPreviousValue(), mo.getValue());		
			notifyModelObjectChangeListeners(evt);
		}
	}
}
