/*
 * Holds a numeric model value and converts it between stored numbers and property-sheet text.
 * getDisplayValue unwraps ConfigData and formats whole numbers in the radix kept by
 * ModelTypeAttributes, and other numbers with the number format. parse reads any of those forms
 * back, and the pointer attributes use it too. setPropertyValue turns text, the Null text or the
 * Undefined text into the stored value. It keeps the old raw value in previousValue for
 * resetPropertyValue and fires a "currentvalue" change when the value differs.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.text.NumberFormat;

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
 * A number, shown in the object's radix (16 as "0x10", 8 as "020", 2 as "0b10000", 10 plain or in
 * the number format) and read back from any of these forms.
 */
public class MTANumeric extends ModelTypeAttributes {

	public MTANumeric(Node specNode, String code, String fullName, ModelObject mobj) {
		super(specNode, code, fullName, mobj);
	}

	public MTANumeric(ModelTypeAttributes mta) {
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
		if (val == ConfigData.UNDEFINED || "undefined".equals(val)) {
			return ModelResourceManager.getResourceString("misc.Undefined");
		}
		if (val instanceof IModelData) {
			return ((IModelData) val).getDisplayValue();
		}
		if (!(val instanceof Number)) {
			return val.toString();
		}
		return format((Number) val);
	}

	private String format(Number n) {
		double d = n.doubleValue();
		// A number counts as whole only when it is finite and below about 9.2e18 in size, so the
		// cast to long cannot overflow and Math.abs never meets Long.MIN_VALUE; NaN fails the
		// equality test and goes to the number format.
		boolean integral = d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.2e18;
		if (!integral) {
			NumberFormat nf = getNumberFormat();
			return (nf != null) ? nf.format(d) : Double.toString(d);
		}
		long l = (long) d;
		// The sign goes before the prefix: in radix 16, -255 becomes "-0xff"; in radix 8, 8
		// becomes "010"; in radix 2, 2 becomes "0b10".
		switch (getRadix()) {
		case 16:
			return (l < 0 ? "-0x" : "0x") + Long.toHexString(Math.abs(l));
		case 8:
			return (l < 0 ? "-0" : "0") + Long.toOctalString(Math.abs(l));
		case 2:
			return (l < 0 ? "-0b" : "0b") + Long.toBinaryString(Math.abs(l));
		default:
			NumberFormat nf = getNumberFormat();
			return (nf != null) ? nf.format(l) : Long.toString(l);
		}
	}

	/** The number of a text in any radix form, or null when it is none. */
	static Number parse(String text) {
		// text must not be null. The sign is removed first so every prefix test sees digits:
		// "-0x1f" parses 0x1f = 31 and returns -31.
		String t = text.trim();
		boolean neg = t.startsWith("-");
		if (neg || t.startsWith("+")) {
			t = t.substring(1);
		}
		try {
			long l;
			if (t.startsWith("0x") || t.startsWith("0X")) {
				l = Long.parseLong(t.substring(2), 16);
			} else if (t.startsWith("0b") || t.startsWith("0B")) {
				l = Long.parseLong(t.substring(2), 2);
			} else if (t.length() > 1 && t.startsWith("0") && t.matches("[0-7]+")) {
				l = Long.parseLong(t.substring(1), 8);
			} else if (t.matches("\\d+")) {
				l = Long.parseLong(t);
			} else {
				// Other text, such as "1.5" or "2e3", is read as a double; digit strings too large
				// for a long and a bare "0x" throw and give null.
				double d = Double.parseDouble(t);
				return Double.valueOf(neg ? -d : d);
			}
			return Long.valueOf(neg ? -l : l);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public boolean isValid(Object value) {
		value = data(value);
		if (value == null || value instanceof Number) {
			return true;
		}
		if (value instanceof String) {
			String s = (String) value;
			// The Null and Undefined texts are accepted because getDisplayValue shows them and
			// setPropertyValue maps them back.
			return parse(s) != null || s.equals(ModelResourceManager.getResourceString("misc.Null"))
					|| s.equals(ModelResourceManager.getResourceString("misc.Undefined"));
		}
		return false;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return true;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// A writable value gets a text cell editor and a read-only value gets a plain descriptor;
		// the object's name serves as both id and label.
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
		// This steps back one change only, since previousValue stays as it is and no hover text or
		// change event follows.
		currentValue = previousValue;
	}

	/** Sets a Number or the text of one; text that is no number leaves the value as it is. */
	@Override
	public void setPropertyValue(Object id, Object value) {
		Object newValue = data(value);
		if (newValue instanceof String) {
			String s = (String) newValue;
			if (s.equals(ModelResourceManager.getResourceString("misc.Null"))) {
				newValue = null;
			} else if (s.equals(ModelResourceManager.getResourceString("misc.Undefined"))) {
				newValue = ConfigData.UNDEFINED;
			} else {
				newValue = parse(s);
				if (newValue == null) {
					throw new IllegalArgumentException(s + " is not a number");
				}
			}
		} else if (newValue != null && !(newValue instanceof Number) && newValue != ConfigData.UNDEFINED) {
			throw new IllegalArgumentException(newValue + " is not a number");
		}
		// previousValue keeps the raw current value, which may be a ConfigData wrapper, so a reset
		// restores it as it was.
		previousValue = currentValue;
		currentValue = newValue;
		mobj.setHoverText(getDisplayValue());
		Object old = data(previousValue);
		// A change fires when either side is null, even null to null, and when the types differ:
		// Long 5 after Double 5.0 counts as a change.
		if (newValue == null || old == null || !newValue.equals(old)) {
			IModelObjectTreeOwner treeOwner = mobj.getModelObjectRoot() == null ? null
					: mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(treeOwner);
			mobj.notifyChangeListeners(new PropertyChangeEvent(mobj, "currentvalue", previousValue, currentValue));
		}
	}
}
