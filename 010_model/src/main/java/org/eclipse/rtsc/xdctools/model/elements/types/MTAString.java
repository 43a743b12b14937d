/*
 * Holds a string model value that is edited as free text in the property sheet. Display unwraps
 * ConfigData. Setting maps the Null text to null, keeps ConfigData.UNDEFINED, and stores anything
 * else as its toString(), then fires a "currentvalue" change when the value differs.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import xdc.services.spec.Node;

/**
 * A string, edited as free text; the Null text sets null.
 */
public class MTAString extends ModelTypeAttributes {

	public MTAString(Node specNode, String code, String fullName, ModelObject mobj) {
		super(specNode, code, fullName, mobj);
	}

	public MTAString(ModelTypeAttributes mta) {
		super(mta);
	}

	private static Object data(Object value) {
		return (value instanceof ConfigData) ? ((ConfigData) value).getData() : value;
	}

	@Override
	public String getDisplayValue() {
		Object val = data(currentValue);
		if (val == null) {
			return ModelResourceManager.getResourceString("misc.Null");
		}
		if (val == ConfigData.UNDEFINED) {
			return ModelResourceManager.getResourceString("misc.Undefined");
		}
		// While the value is still wrapped in ConfigData, the wrapper's own display text is used
		// instead of the raw data's toString().
		return (currentValue instanceof ConfigData) ? ((ConfigData) currentValue).getDisplayValue() : val.toString();
	}

	@Override
	public boolean isValid(Object value) {
		value = data(value);
		// Any string is valid; the Null text is handled in setPropertyValue, not here.
		return value == null || value instanceof String;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return true;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (isWritable()) {
			return new IPropertyDescriptor[] { new TextPropertyDescriptor(mobj.getName(), mobj.getName()) };
		}
		return new IPropertyDescriptor[] { new PropertyDescriptor(mobj.getName(), mobj.getName()) };
	}

	@Override
	public Object getPropertyValue(Object id) {
		return getDisplayValue();
	}

	@Override
	public void resetPropertyValue(Object id) {
		// Restores only the one previous value, without firing an event or updating the hover
		// text.
		currentValue = previousValue;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		Object newValue = data(value);
		if (ModelResourceManager.getResourceString("misc.Null").equals(newValue)) {
			newValue = null;
		} else if (newValue != null && newValue != ConfigData.UNDEFINED) {
			// Non-string input is stored as text, so Integer 5 is stored as "5", and a later "5"
			// compares equal and fires no change.
			newValue = newValue.toString();
		}
		previousValue = currentValue;
		currentValue = newValue;
		mobj.setHoverText(getDisplayValue());
		Object old = data(previousValue);
		if (newValue == null || old == null || !newValue.equals(old)) {
			IModelObjectTreeOwner treeOwner = mobj.getModelObjectRoot() == null ? null
					: mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(treeOwner);
			mobj.notifyChangeListeners(new PropertyChangeEvent(mobj, "currentvalue", previousValue, currentValue));
		}
	}
}
