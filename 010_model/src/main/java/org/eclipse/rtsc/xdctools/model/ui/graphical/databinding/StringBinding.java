/*
 * Binds widget text to model objects. The Factory either returns the context's active-instance
 * binding or creates a Lazy binding. Lazy picks an IModelObjectString delegate in bind() from the
 * guid (summary or key) or from the object's type attributes; with no model object it falls back
 * to an enum literal or "N/A". Reads apply the widget's display radix to the type attributes for
 * the duration of the call and then put the old radix back. Writes made while the model is
 * validating are queued in a DelayedWriteValue and replayed later through doWriteDelayedValue.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.DecimalDisplayFormat;
import com.ti.ccstudio.grace.databinding.HexDisplayFormat;
import com.ti.ccstudio.grace.databinding.IDataFormat;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.databinding.IDataPersistence;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.StringLiteral;

import java.util.Properties;

import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelEnumVal;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.types.MTABool;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAEnum;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.ui.XDocHelper;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public class StringBinding {

	/**
	 * Shared factory; each bind call returns a new Lazy, or the active-instance binding.
	 */
	public static IModelBindingFactory<IModelString> factory = new Factory();

	/**
	 * Each implementation converts between a model object and its widget text for one kind of
	 * value, and reports through canBindTo which objects it can serve.
	 */
	private interface IModelObjectString extends ILazyDelegate {
		String getString(ModelObject mobj);
		void setString(ModelObject mobj, String value);
	};

	private static class Lazy extends AbstractLazyBinding<IModelObjectString> implements
			IDelayedValueWriter<String>, IModelString, IDataFormatter, IDataPersistence {

		private DelayedWriteValue<String> delayedWriteValue = null;
		/**
		 * A negative value means the radix still has to be checked against the persisted custom
		 * property on the next read; a positive value means it has been resolved. The initial -10
		 * makes decimal the default when nothing is saved.
		 */
		private int displayRadix = -10;
		private String widgetKey;

		public Lazy(ModelContext context, String guid) {
			super(context, guid);
		}

		/**
		 * A pending delayed write is returned first, so the widget shows the edit the user made
		 * even though the model has not received it yet.
		 */
		public String getString() {
			String s;
			if (delayedWriteValue != null) {
				s = delayedWriteValue.getValue();
			}
			else {
				ModelObject mobj = getModelObject();
				// The resolved radix is set on the type attributes only while the delegate formats
				// the value; the radix returned here is restored afterwards.
				int currentRadix = doSetRadix(mobj);
				s = getDelegate(mobj).getString(mobj);
				updateRadix(mobj, currentRadix);
			}
			return s;
		}

		public void setString(String value) {
			// While the model validates, the value is only stored in the DelayedWriteValue; later
			// calls overwrite it until it is flushed.
			if (context.getModel().isValidating()) {
				if (delayedWriteValue == null) {
					delayedWriteValue = new DelayedWriteValue<String>(
							context.getModel(), this);
				}
				delayedWriteValue.setValue(value);
			}
			else {
				ModelObject mobj = getModelObject();
				getDelegate(mobj).setString(mobj, value);
			}
		}

		@Override
		public void doWriteDelayedValue(String value) {
			// The pending value is cleared before writing, so that setString goes to the model
			// when validation has ended and getString reads from the model again.
			delayedWriteValue = null;
			setString(value);
		}

		/**
		 * Guid checks come before type checks, so summary and key bindings win over the value's
		 * own type. MTAEnum is tested before the ModelEnumVal fallback.
		 */
		protected IModelObjectString bind(ModelObject mobj) {
			if (mobj != null && guid != null) {
				if (ModelContext.isSummary(guid)) {
					return new BindSummaryText();
				}
				if (ModelContext.isKey(guid)) {
					return new BindKey();
				}
				ModelTypeAttributes mta = mobj.getTypeAttrs();
				if (mta instanceof MTAEnum) {
					return new BindMTAEnum();
				}
				if (mta instanceof MTABool) {
					return new BindMTABool();
				}
				if (mta instanceof MTANumeric) {
					return new BindMTANumeric();
				}
				if (mobj instanceof ModelEnumVal) {
					return new BindEnumVal();
				}
				return new BindMTAString();
			}
			// With no model object, the guid may name a constant of the parent's enum type;
			// otherwise the text is a fixed "N/A".
			String enumName = getEnumerationConstant();
			if (enumName == null) {
				return new BindLiteral("N/A");
			}
			return new BindMTAEnumLiteral(enumName);
		}

		public void setRadix(int radix) {
			displayRadix = -radix;
		}


		/**
		 * Returns the radix that was in effect, or 0 when nothing was applied (non-positive radix,
		 * null object, or a type that is neither number nor pointer). Example: a type at radix 10
		 * with newRadix 16 is switched to 16, and the call returns 10.
		 */
		private int updateRadix(ModelObject mobj, int newRadix) {
			if (newRadix > 0 && mobj != null) {
				ModelTypeAttributes mta = mobj.getTypeAttrs();
				if (mta.isNumber() || mta.isPointer()) {
					int oldRadix = mta.getRadix();
					if (oldRadix != newRadix) {
						mta.setRadix(newRadix);
					}
					return oldRadix;
				}
			}
			return 0;			
		}
		/**
		 * Example: displayRadix -10 with a saved "hex" property resolves to 16, which is then
		 * applied; with no saved property it resolves to 10.
		 */
		private int doSetRadix(ModelObject mobj) {
			IDataFormat[] formats = getDataFormats();
			if (formats != null) {
				// A negative radix is a default; check whether a format
				// was saved in the object's custom properties
				if (displayRadix < 0) {
					Properties props = mobj.getCustomProperties();
					String propName = getRadixPropertyName(mobj);
					String customProperty = props == null ? null : props.getProperty(propName);
					if (customProperty == null) {	// Not set. Use the default radix
						displayRadix = -displayRadix;
					}
					else if (customProperty.compareTo("hex") == 0) {
						displayRadix = 16;
					}
					else {
						displayRadix = 10;
					}
				}
				return updateRadix(mobj, displayRadix);
			}
			return 0;
		}

		/**
		 * The text after the guid's last dot is taken as the constant name. For example, "a.b.RED"
		 * looks up "RED"; a guid without a dot uses the whole string.
		 */
		private String getEnumerationConstant() {
			ModelObject mobj = getParentModelObject();
			if (mobj != null) {
				ModelTypeAttributes mta = mobj.getTypeAttrs();
				if (mta instanceof MTAEnum) {
					int dot = guid.lastIndexOf(".");
					return ListItems.getEnumerationSummaryText(
							(MTAEnum) mta, guid.substring(dot + 1));
				}
			}
			return null;
		}

		// IDataFormatter

		private static final IDataFormat[] dataFormats = {
			new HexDisplayFormat(),
			new DecimalDisplayFormat(),
		};
	
		/**
		 * Returning null for types that are neither number nor pointer makes doSetRadix skip any
		 * radix handling.
		 */
		public IDataFormat[] getDataFormats() {
			ModelObject mobj = getModelObject();
			if (mobj != null) {
				ModelTypeAttributes mta = mobj.getTypeAttrs();
				if (mta.isNumber() || mta.isPointer()) {
					return dataFormats;
				}
			}
			return null;
		}

		public IDataFormat getFormat() {
			// abs is needed because displayRadix may still hold its negative, unresolved form.
			return Math.abs(displayRadix) == 16 ? dataFormats[0] : dataFormats[1]; 
		}

		// IDataPersistence

		private String getRadixPropertyName(ModelObject mobj) {
			// Climbs to the nearest enclosing module so the property name is scoped to it; if no
			// module is found, the prefix is empty.
			for (; mobj != null && !mobj.isModule(); mobj = mobj.getParent()) {}
			String prefix = mobj == null ? "" : mobj.getFormattedPropertyName() + '.';
			// Produces a key such as "<module>.widget.<widgetKey or guid>.radix".
			return prefix + "widget." + (widgetKey == null ? guid : widgetKey) + ".radix";
		}
	
		/**
		 * Saves the choice as "hex" or "dec" and persists the custom properties. setRadix stores
		 * the radix negated, so the next read checks the saved property again; listeners are then
		 * told to refresh.
		 */
		public void setFormat(IDataFormat format) {
			ModelObject mobj = getModelObject();
			if (mobj != null && format != null) {
				Properties props = mobj.getCustomProperties();
				props.setProperty(getRadixPropertyName(mobj),
						format instanceof HexDisplayFormat ?
						"hex" : "dec");
				ModelObjectFactory.saveCustomProperties();
				setRadix(format instanceof HexDisplayFormat ? 16 : 10);
				notifyChangeListeners();
			}
		}

		public IDataFormat findFormat(String formatName) {
			// Any name other than "hex" maps to the decimal format.
			return formatName.compareTo("hex") == 0 ? dataFormats[0] : dataFormats[1];
		}

		public void setWidgetId(String id) {
			widgetKey = id;
		}

		@Override
		public void dispose() {
			super.dispose();
			// A pending delayed write is discarded with the binding.
			if (delayedWriteValue != null) {
				delayedWriteValue.dispose();
				delayedWriteValue = null;
			}
		}

	};

	private static class BindMTAString implements IModelObjectString {

		@Override
		public String getString(ModelObject mobj) {
			return mobj.getDisplayValue();
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			// Writes go through the generic "currentvalue" property instead of a typed setter.
			mobj.setPropertyValue("currentvalue", value);
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj != null && mobj.getTypeAttrs() instanceof MTAString) {
				return true;
			}
			return false;
		}
		
	};

	private static class BindEnumVal extends BindMTAString {

		@Override
		public String getString(ModelObject mobj) {
			// Uses the spec summary, and falls back to the display name when the summary is null
			// or empty.
			String summary = mobj.getSpecObj().getSummary();
			if (summary == null || summary.length() == 0) {
				summary = mobj.getDisplayName();
			}
			return summary;
		}
		
		@Override
		public void setString(ModelObject mobj, String value) {
			// Enum values are read-only; any write throws.
			throw new RuntimeException("Can't modify an enum value");
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			return mobj instanceof ModelEnumVal;
		}
	};

	private static class BindLiteral extends StringLiteral implements IModelObjectString {

		BindLiteral(String value) {
			super(value);
		}
		
		@Override
		public String getString(ModelObject mobj) {
			return super.getString();
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			super.setString(value);			
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			// Binds only when there is no model object and the parent is not an enum, which
			// matches the "N/A" branch of Lazy.bind.
			if (mobj == null) {
				ModelObject enummobj = context.getParentModelObject(); 
				if (enummobj == null ||
						!(enummobj.getTypeAttrs() instanceof MTAEnum)) {
					return true;
				}
			}
			return false;
		}
	};

	private static class BindMTAEnumLiteral extends BindLiteral {

		public BindMTAEnumLiteral(String value) {
			super(value);
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj == null) {
				// This is the complement of BindLiteral for a null object: it binds exactly when
				// the parent is an enum.
				return !super.canBindTo(mobj, context);
			}
			return false;
		}
	};

	private static class BindMTAEnum extends BindMTAString {
		private ListItems items = new ListItems();

		@Override
		public String getString(ModelObject mobj) {
			// Converts the raw model value into the enum's summary text shown in the widget.
			return ListItems.getEnumerationSummaryText(
					(MTAEnum) mobj.getTypeAttrs(),
					super.getString(mobj));
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			// The item list is refreshed from the model first, so the widget text is matched
			// against the current enum items; text that matches no item is written unchanged.
			items.updateFromModel(mobj);
			ListItems.Item item = items.findWidgetText(value);
			super.setString(mobj, item == null ? value : item.modelText);
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj != null && mobj.getTypeAttrs() instanceof MTAEnum) {
				return true;
			}
			return false;
		}
	};

	private static class BindMTABool implements IModelObjectString {

		@Override
		public String getString(ModelObject mobj) {
			return mobj.getTypeAttrs().getDisplayValue().toString();
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			// "yes" or "true", ignoring case, means true; any other text is false.
			boolean bool = value.compareToIgnoreCase("yes") == 0 ||
							value.compareToIgnoreCase("true") == 0;
			mobj.setPropertyValue(mobj, new Boolean(bool));
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj != null && mobj.getTypeAttrs() instanceof MTABool) {
				return true;
			}
			return false;
		}
	};

	private static class BindMTANumeric implements IModelObjectString {

		@Override
		public String getString(ModelObject mobj) {
			Object num = mobj.getTypeAttrs().getPropertyValue(mobj.getDisplayValue());
			String ret;
			if (num instanceof Integer) {
				long l = ((Integer)num).longValue();
				// Integers above 16384 are shown in hex, for example 20000 becomes "0x4e20", while
				// 16384 stays "16384". Negative values always print as decimal.
				ret = l > 16*1024 ? "0x" + Long.toString(l, 16) : Long.toString(l); 
			}
			else {
				ret = num.toString();
			}
			return ret;
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			mobj.setPropertyValue(mobj, value);
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj != null && mobj.getTypeAttrs() instanceof MTANumeric) {
				return true;
			}
			return false;
		}
	};

	private static class BindKey implements IModelObjectString {
		
		@Override
		public String getString(ModelObject mobj) {
			return mobj.getName();
		}

		@Override
		public void setString(ModelObject mobj, String value) {
			String key = mobj.getName();
			// Writes only on a real change: the reference check covers both being null, and a
			// non-null key compared with a null value still counts as a change.
			if (key != value && (key == null || !key.equals(value))) {
				mobj.setPropertyValue("Name", value);
			}
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			// Keys exist only for model elements that are entries of a map-typed parent.
			if (!(mobj instanceof ModelElement)) {
				return false;
			}
			ModelObject parent = mobj.getParent();
			if (parent == null) {
				return false;
			}
			return parent.getTypeAttrs().isMap();
		}
	};

	private static class BindSummaryText implements IModelObjectString {
		
		private static XDocHelper xDocHelper = null;

		@Override
		public String getString(ModelObject mobj) {
			// Created lazily and kept in a static field, so one helper is shared by all summary
			// bindings.
			if (xDocHelper == null) {
				// Strip <tt> tags from the summary text
				xDocHelper = new XDocHelper();
				xDocHelper.register("<tt>", "");
				xDocHelper.register("</tt>", "");
			}
			return xDocHelper.getText(mobj.getSpecObj());
		}

		@Override
		public void setString(ModelObject mobj, String value) {
		}

		@Override
		public boolean canBindTo(ModelObject mobj, AbstractModelListener context) {
			if (mobj != null) {
				return true;
			}
			return false;
		}
	};

	static class Factory implements IModelBindingFactory<IModelString> {

		public IModelString bind(ModelContext context, String guid) {

			// Active-instance guids are served by the context's own binding instead of a new Lazy.
			if (ModelContext.isActiveInstance(guid)) {
				return context.getActiveInstanceBinding();
			}

			return new Lazy(context, guid);
		}

	}
}
