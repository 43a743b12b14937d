/*
 * Connects a boolean UI value to a model unit through a strategy that is picked lazily. The
 * factory makes one Lazy per context and GUID, and each read or write fetches the current model
 * object and asks getDelegate for a strategy. bind() picks that strategy from the GUID and the
 * unit's type attributes, and it is replaced whenever its canBindTo rejects the object. Writes
 * made while the model is validating are parked in a DelayedWriteValue and replayed through
 * doWriteDelayedValue once validation ends. Reads return the parked value in the meantime.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.BooleanLiteral;
import com.ti.ccstudio.grace.databinding.IModelBoolean;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.MTABool;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAEnum;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.actions.DeleteModuleAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;
import org.eclipse.rtsc.xdctools.model.ui.actions.UseModuleAction;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

/**
 * Implements binding to a boolean value:
 * <ul>
 * <li>A "used" GUID binds the checkbox state to whether or not the unit is
 * used in the current configuration.  If the checkbox is checked, the unit
 * is added to the configuration script.  If unchecked, the unit entry is
 * deleted.</li>
 * <li>An "editable" GUID is true if the value of the unit can be edited,
 * and false if it is a read-only unit.</li>
 * <li>Otherwise the value of the unit itself is bound.  Enumeration and
 * numeric values are zero if the checkbox is not checked, non-zero if it
 * is checked; boolean and string values are "true" or "false".</li>
 * </ul>
 */
public class BooleanBinding {

	/**
	 * Every bind call returns a new Lazy, and no delegate is chosen until the binding is first
	 * read, written or asked canBindTo.
	 */
	public static IModelBindingFactory<IModelBoolean> factory =
			new Factory();

	/**
	 * This becomes a strategy that is set when bound.
	 */
	private static interface IModelObjectBoolean
			extends ILazyDelegate {
		/**
		 * Delegates receive the model object on every call instead of storing it, so one delegate
		 * serves whatever object the Lazy resolves for as long as its canBindTo accepts it.
		 */
		public boolean getBoolean(ModelObject modelObject);
		public void setBoolean(ModelObject modelObject, boolean value);
	}

	static class Factory implements IModelBindingFactory<IModelBoolean>
	{
		@Override
		public IModelBoolean bind(ModelContext context, String guid)
		{
			return new Lazy(context, guid);
		}
	}

	private static class Lazy extends AbstractLazyBinding<IModelObjectBoolean>
			implements IDelayedValueWriter<Boolean>, IModelBoolean
	{
		/**
		 * Non-null only between a write made during validation and the replay of that write, and
		 * while set it decides what reads return.
		 */
		private DelayedWriteValue<Boolean> delayedWriteValue = null;

		public Lazy(ModelContext context, String guid)
		{
			super(context, guid);
		}

		@Override
		public boolean getBoolean()
		{
			// Returning the pending value keeps a read that follows a deferred write consistent
			// with that write, since the model holds the old value until validation ends.
			if (delayedWriteValue != null) {
				return delayedWriteValue.getValue().booleanValue();
			} else {
				ModelObject mo = getModelObject();
				return getDelegate(mo).getBoolean(mo);
			}
		}

		@Override
		public void setBoolean(boolean value)
		{
			// During validation the write is deferred, and later writes in the same cycle only
			// replace the pending value, so checking and then unchecking stores just false.
			if (context.getModel().isValidating()) {
				if (delayedWriteValue == null) {
					delayedWriteValue = new DelayedWriteValue<Boolean>(context.getModel(), this);
				}
				delayedWriteValue.setValue(new Boolean(value));
			} else {
				ModelObject mo = getModelObject();
				getDelegate(mo).setBoolean(mo, value);
			}
		}

		@Override
		public void doWriteDelayedValue(Boolean value) {
			// The holder is cleared before writing again because it has already removed itself
			// from the model; if the model still reports validating, setBoolean then creates a
			// fresh holder instead of reusing one that would never fire.
			delayedWriteValue = null;
			setBoolean(value);
		}

		@Override
		protected IModelObjectBoolean bind(ModelObject modelUnit)
		{
			// The checks run in a fixed order: a missing unit or GUID gives a constant false, then
			// a GUID that ModelContext.isUsed accepts, then an editable GUID, and only then the
			// type attributes. As a result, a used GUID on a numeric unit binds the used state
			// rather than the number.
			if (modelUnit == null || guid == null) {
				return new BindLiteral(false);
			} else if (ModelContext.isUsed(guid)) {
				return new BindUsedFlag(context.getEditor());
			} else if (ModelContext.isEditable(guid)) {
				return new BindEditedableFlag(context.getEditor());
			} else {
				ModelTypeAttributes attrs = modelUnit.getTypeAttrs();
				// Enumerations are tested before the numeric case, and any type attributes not
				// matched here, null included, fall back to the string delegate.
				if (attrs instanceof MTAEnum) {
					return new BindMTAEnum();
				} else if (attrs instanceof MTABool) {
					return new BindMTABool();
				} else if (attrs instanceof MTANumeric) {
					return new BindMTANumeric();
				} else {
					return new BindMTAString();
				}
			}
		}

		/**
		 * Dropping the pending holder also unregisters it from the model, so a write deferred
		 * before disposal is not replayed afterwards.
		 */
		@Override
		public void dispose() {
			super.dispose();
			if (delayedWriteValue != null) {
				delayedWriteValue.dispose();
				delayedWriteValue = null;
			}
		}
	}

	/**
	 * Stands in while there is no model object, and reads and writes use the BooleanLiteral state
	 * instead of a model object.
	 */
	private static class BindLiteral extends BooleanLiteral
			implements IModelObjectBoolean
	{
		BindLiteral(boolean literal)
		{
			super(literal);
		}

		@Override
		public boolean getBoolean(ModelObject modelObject)
		{
			return super.getBoolean();
		}

		@Override
		public void setBoolean(ModelObject modelObject, boolean value)
		{
			super.setBoolean(value);
		}

		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			// Because only null is accepted, getDelegate replaces this literal as soon as a real
			// model object appears.
			if (modelObject == null) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static class BindEditedableFlag
			implements IModelObjectBoolean
	{
		private ConfigScriptFile scriptFile;

		private BindEditedableFlag(ProgramConfigurationEditor editor)
		{
			// The script file is taken once, when getDelegate picks this delegate, and is used for
			// every later read.
			scriptFile = editor.getConfigScriptFile();
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#getBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject)
		 */
		@Override
		public boolean getBoolean(ModelObject modelObject) {
			return scriptFile.isEditable(modelObject);
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#setBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject, boolean)
		 */
		@Override
		public void setBoolean(ModelObject modelObject, boolean value) {
			// A write made during validation reaches this only at replay, where DelayedWriteValue
			// catches and logs the exception instead of passing it back to the caller.
			throw new UnsupportedOperationException("Can't write to $edited");
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			// Any non-null unit is accepted whatever its type, so this delegate stays bound across
			// type changes.
			if (modelObject != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * once bind() is called once, it will still be accessing the program
	 * configuration editor to manipulate the script.
	 */
	static class BindUsedFlag
			implements IModelObjectBoolean
	{
		/**
		 * Both actions are built once per delegate and shared by every setBoolean call, and their
		 * target provider is set only for the length of one call.
		 */
		private UseModuleAction useAction;
		private DeleteModuleAction deleteAction;

		private BindUsedFlag(ProgramConfigurationEditor editor)
		{
			useAction = new UseModuleAction(editor);
			deleteAction = new DeleteModuleAction(editor);
		}

		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#getBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject)
		 */
		@Override
		public boolean getBoolean(ModelObject modelObject) {
			// the unit is used if it can be deleted
			return deleteAction.isApplicable(modelObject);
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#setBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject, boolean)
		 */
		@Override
		public void setBoolean(final ModelObject modelObject, boolean value) {
			final IActionTargetProvider targetProvider
					= new IActionTargetProvider() {
				@Override
				public ModelObject[] getTargets() {
					return new ModelObject[] { modelObject };
				}
			};
			// Checking runs the use action and unchecking runs the delete action, each only if it
			// reports itself applicable, so otherwise the call changes nothing.
			if (value) {
				useAction.setTargetProvider(targetProvider);
				if (useAction.isApplicable()) {
					useAction.run();
				}
				// The provider is cleared afterwards so the shared action holds no target between
				// calls.
				useAction.setTargetProvider(null);
			} else {
				deleteAction.setTargetProvider(targetProvider);
				if (deleteAction.isApplicable()) {
					deleteAction.run();
				}
				deleteAction.setTargetProvider(null);
			}
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			if (modelObject != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static class BindMTABool
			implements IModelObjectBoolean
	{
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#getBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject)
		 */
		@Override
		public boolean getBoolean(ModelObject modelObject) {
			// The display text is compared to "true" ignoring case, so "TRUE" reads as checked
			// while "1" or "yes" reads as unchecked.
			String value = modelObject.getDisplayValue();
			if (value.compareToIgnoreCase("true") == 0) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#setBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject, boolean)
		 */
		@Override
		public void setBoolean(ModelObject modelObject, boolean value) {
			// Writes a Boolean object and passes the unit itself as the first argument, whereas
			// the string delegate passes null there.
			modelObject.setPropertyValue(modelObject, new Boolean(value));
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			// Only boolean-typed units are accepted, so if the unit's type attributes change,
			// getDelegate picks a new delegate.
			if (modelObject != null && modelObject.getTypeAttrs()
					instanceof MTABool) {
				return true;
			} else {
				return false;
			}
		}

	}

	private static class BindMTAString
			implements IModelObjectBoolean
	{
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#getBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject)
		 */
		@Override
		public boolean getBoolean(ModelObject modelObject) {
			String value = modelObject.getDisplayValue();
			if (value.compareToIgnoreCase("true") == 0) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#setBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject, boolean)
		 */
		@Override
		public void setBoolean(ModelObject modelObject, boolean value) {
			modelObject.setPropertyValue(null, new String(value ? "true" : "false"));
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			if (modelObject != null && modelObject.getTypeAttrs()
					instanceof MTAString) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static class BindMTANumeric
			implements IModelObjectBoolean
	{
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#getBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject)
		 */
		@Override
		public boolean getBoolean(ModelObject modelObject) {
			ModelTypeAttributes attrs = modelObject.getTypeAttrs();
			// The type attributes turn the display text into a property value. A Number is tested
			// through longValue and a String through Integer.decode, so "0x10" gives 16 and reads
			// as checked while "0" reads as unchecked. Any other result, null included, reads as
			// unchecked, and a String that Integer.decode cannot parse throws
			// NumberFormatException.
			Object propertyValue = attrs.getPropertyValue(modelObject.getDisplayValue());

			// any non-zero value, negative ones included, is true
			if (((propertyValue instanceof Number)
					&& ((Number)propertyValue).longValue() != 0)
					|| (propertyValue instanceof String
					&& Integer.decode((String)propertyValue) != 0)) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding.
		 *			IModelObjectBoolean#setBoolean(org.eclipse.rtsc.xdctools.model.
		 *			elements.ModelObject, boolean)
		 */
		@Override
		public void setBoolean(ModelObject modelObject, boolean value) {
			// Setting true always stores 1, even when the unit already held another non-zero value
			// such as 5.
			modelObject.setPropertyValue(modelObject, new Integer(value ? 1 : 0));
		}
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			if (modelObject != null && modelObject.getTypeAttrs()
					instanceof MTANumeric) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Reuses the numeric get and set unchanged, and only canBindTo differs, so a unit must have
	 * MTAEnum type attributes to keep this delegate.
	 */
	private static class BindMTAEnum extends BindMTANumeric
	{
		/**
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.ILazyDelegate
		 *			#canBindTo(org.eclipse.rtsc.xdctools.model.elements.ModelObject,
		 *			org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.
		 *			AbstractModelListener)
		 */
		@Override
		public boolean canBindTo(ModelObject modelObject,
				AbstractModelListener client)
		{
			if (modelObject != null && modelObject.getTypeAttrs()
					instanceof MTAEnum) {
				return true;
			} else {
				return false;
			}
		}
	}
}
