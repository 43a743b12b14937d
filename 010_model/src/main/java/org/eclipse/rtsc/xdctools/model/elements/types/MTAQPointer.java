/*
 * Holds a pointer model value: null, a number shown as an address, or a symbol reference written
 * "&name". isValid checks text first and then converts it, with numbers going through
 * MTANumeric.parse. The previous raw value is kept for resetPropertyValue, and a "currentvalue"
 * change fires when the value differs.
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
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * A pointer: null, an address (shown in hex) or the address of a symbol ("&name").
 */
public class MTAQPointer extends ModelTypeAttributes {

	public MTAQPointer(Node specNode, String code, String fullName, ModelObject mobj) {
		super(specNode, code, fullName, mobj);
	}

	public MTAQPointer(ModelTypeAttributes mta) {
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
		// Addresses always show in hex whatever the radix; Long.toHexString is unsigned, so -1
		// shows as "0xffffffffffffffff".
		if (val instanceof Number) {
			return "0x" + Long.toHexString(((Number) val).longValue());
		}
		if (val instanceof IModelData) {
			return ((IModelData) val).getDisplayValue();
		}
		return val.toString();
	}

	@Override
	public boolean isValid(Object value) {
		value = data(value);
		if (value == null || value instanceof Number) {
			return true;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			// A symbol is '&' followed by an identifier, such as "&myBuf"; unlike the numeric
			// attributes, the Undefined text is not accepted here.
			return s.matches("&[A-Za-z_$][A-Za-z0-9_$]*") || MTANumeric.parse(s) != null
					|| s.equals(ModelResourceManager.getResourceString("misc.Null"));
		}
		return false;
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
		currentValue = previousValue;
	}

	/** Sets null, an address or "&symbol"; anything else is refused. */
	@Override
	public void setPropertyValue(Object id, Object value) {
		Object newValue = data(value);
		// Validation runs before any state changes, so refused input leaves both the value and
		// previousValue untouched.
		if (!isValid(newValue)) {
			throw new IllegalArgumentException(newValue + " is not a pointer");
		}
		if (newValue instanceof String) {
			String s = ((String) newValue).trim();
			// The Null text gives null, "&name" stays as the trimmed text, and any other valid
			// text becomes the parsed number, so " 0x20 " gives Long 32.
			newValue = s.equals(ModelResourceManager.getResourceString("misc.Null")) ? null
					: s.startsWith("&") ? s : MTANumeric.parse(s);
		}
		previousValue = currentValue;
		currentValue = newValue;
		mobj.setHoverText(getDisplayValue());
		Object old = data(previousValue);
		// A change fires when either side is null or when the values are unequal, the same rule
		// the numeric attributes use.
		if (newValue == null || old == null || !newValue.equals(old)) {
			IModelObjectTreeOwner treeOwner = mobj.getModelObjectRoot() == null ? null
					: mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(treeOwner);
			mobj.notifyChangeListeners(new PropertyChangeEvent(mobj, "currentvalue", previousValue, currentValue));
		}
	}
}
