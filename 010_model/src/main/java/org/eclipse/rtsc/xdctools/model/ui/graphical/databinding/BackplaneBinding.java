package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.IDisposable;
import com.ti.ccstudio.grace.adapters.IProblemReport;
import com.ti.ccstudio.grace.databinding.IBind;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelEnumVal;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTABool;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAEnum;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQCollection;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQMap;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQVector;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAStruct;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.actions.DeleteModuleAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.UseModuleAction;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelListenerManager;

/**
 * Model Key <br>
 * ModelUnitName ::= <br>
 * ModelUnitName "." ModelObjectGuid <br>
 *  <br>
 * ModelObjectGuid ::= <br>
 * Identifier <br>
 * | ModelObjectGuid '.' Identifier <br>
 * | ModelObjectGuid '.' 'ModuleName' <br>
 * | ModelObjectGuid '[' Index ']' <br>
 * <br>
 * ModelObjectGuid.$index <br>
 * ModelObjectGuid.$label <br>
 * ModelObjectGuid.$labels <br>
 * ModelObjectGuid.$readonly <br>
 * ModelObjectGuid.$tooltip <br>
 * ModelObjectGuid.$errorStatus <br>
 * ModelObjectGuid.$errorMessage <br>
 * ModelObjectGuid.$useActionLabel <br>
 * <br>
 * Binds UI expressions (guids) to objects in the model. <br>
 * A Lazy binding resolves its expression to a ModelObject and picks an <br>
 * IModelObjectBinding implementation that gets and sets the value. <br>
 *  <br>
 * Further bindings are created with createBinding(String name), which appends <br>
 * the subexpression {@code name} to the current expression. <br>
 * <br>
 * @see AbstractLazyBinding <br>
 * @see ILazyDelegate <br>
 * @see IBind <br>
 */

public class BackplaneBinding {

	public static IModelBindingFactory<IModelObject> factory = new Factory();
	
	/**
	 * Replaces each leading "../" or "..\" of the filename by a trailing "up/" prefix.
	 */
	private static String getRelativeFilenameURL(String filename) {
		int prefixCount = 0;
		String UP = "up/";
		String DOWN = "../";
		String MAC = "..\\";

		while (filename.startsWith(MAC) || filename.startsWith(DOWN)) {
			filename = filename.substring(MAC.length());
			prefixCount++;
		}
		while (prefixCount-- > 0) {
			filename = UP + filename;
		}

		return filename;
	}
	
	/**
	 * This class is the interface to the implementation of the IBind <br>
	 * on the model objects, backed by IModelObjectBinding implementations. <br>
	 */
	interface IModelObject extends IBind {
		/**
		 * Get the current value bound to the Model Object
		 * @return the Model value <br>
		 */
		public abstract Object getValue();

		/**
		 * Set the current value of the Model Object
		 * @param value the value to set.
		 */
		public abstract void setValue(Object value);

		/**
		 * Create an IModelObject for a subexpression of this binding's <br>
		 * expression. For example the "$index", "$label" or "$labels" bindings.
		 * @param key the subexpression to append <br>
		 * @return the binding for the value of the key expression. <br>
		 */
		public abstract IModelObject createBinding(String key);

		/**
		 * Sets the manager of the listeners for updates to the model.
		 * @param listenerManager the listener manager for this bound object.
		 */
		public abstract void setModelListenerManager(ModelListenerManager listenerManager);
		
		/** 
		 * @return the key of this binding, made of the current model name and the guid
		 */
		public abstract String getKey();

		public abstract ModelObject getModelUnit();

		void doAction();
	}

	private static abstract class AbstractModelObjectBinding implements
			IModelObjectBinding {

		@Override
		public void doAction(ModelObject modelObject) {
			// default is nothing.
		}

	}

	/**
	 * This is the Binding to create a flag "true" if the <br>
	 * object is editable
	 */
	private static class BindEditedableFlag extends AbstractModelObjectBinding {

		private ConfigScriptFile csf;

		private BindEditedableFlag(ProgramConfigurationEditor editor) {
			csf = editor.getConfigScriptFile();				
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return new Boolean(csf.isEditable(modelObject));
		}
		
		@Override
		public void setValue(ModelObject modelObject, Object value) {
			throw new UnsupportedOperationException("Can't write to $edited");
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return (modelObject != null);
		}
		
	}

	
	private static class BindEnumVal extends BindMTAString {

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			String summary = modelObject.getSpecObj().getSummary();
			if ((summary != null) && (summary.length() != 0)) {
				return summary;
			}
			return super.getValue(modelObject, listener);
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			throw new RuntimeException("Can't modify an enum value");
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return modelObject instanceof ModelEnumVal;
		}
	}

	/**
	 * This is the Binding to create an ArrayList of the element values <br>
	 * of an MTAQCollection. This is used for clients to implement <br>
	 * tables of QVectors
	 */
	static private class BindMTAQCollection extends AbstractModelObjectBinding {

		private BindMTAQCollection () {
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			MTAQCollection mtaq = (MTAQCollection) modelObject.getTypeAttrs(); 
			/* return array of property display values */
			int length = mtaq.getLength();
			if (length > 0) {
				ArrayList<String> children = new ArrayList<String>(length);
				for (int i = 0; i < length; ++i) {
					children.add(mtaq.getPropertyValue(i + "").toString());
				}
				/* Listen to the length and the elements */
				if (listener != null) {
					listener.stopListeningTo();
					listener.listenTo(mtaq.getLengthProperty());
					for (ModelObject child : modelObject.getChildren()) {
						listener.listenTo(child);
					}
				}
				return children;				
			}
			return new ArrayList<String>(0);
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTAQVector));
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/* ignored */
		}

		public String getGuid(ModelObject modelObject, int index) {
			try {
				ModelObject child = modelObject.getChildren(index);
				if (child == null) {
					return "";
				}
				return child.getName();
			} catch (ArrayIndexOutOfBoundsException e) {
				/* index out of range */
				return "";
			}
		}

	}

	/**
	 * This is the Binding to create an ArrayList of the display names <br>
	 * of the elements when getValue is applied for MTAQMap objects.
	 */
	static private class BindMTAQMap extends AbstractModelObjectBinding {

		private ArrayList<String> guids;

		private BindMTAQMap () {

		}
		
		@Override
		public ArrayList<String> getValue(ModelObject modelObject, AbstractModelListener listener) {
			ArrayList<String> children = new ArrayList<String>();
			guids = new ArrayList<String>();
			List<ModelObject> list = modelObject.getChildren();
			if (list.size() > 0) {
				/* Listen to the map elements */
				if (listener != null) {
					listener.stopListeningTo();
				}
				for (ModelObject child : list) {
					if (listener != null) {
						listener.listenTo(child);
					}
					if (child instanceof ModelElement) {
						children.add(child.getDisplayName());
						guids.add(child.getQualName());
					}
				}
				return children;
			}
			return children;
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTAQMap));
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/* ignored */
		}

		public String getGuid(ModelObject modelObject, int index) {
			try {
				if (guids == null) {
					return "";
				}
				return guids.get(index);
			} catch (IndexOutOfBoundsException e) {
				/* index out of range */
				return "";
			}
		}
	}

	/**
	 * This is the Binding that returns the MTAStruct object itself <br>
	 * when getValue is applied for MTAStruct struct objects.
	 */
	static private class BindMTAStruct extends AbstractModelObjectBinding {

		private BindMTAStruct () {
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return modelObject;
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTAStruct));
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/* ignored */
		}

		public String getGuid(ModelObject modelObject, int index) {
			try {
				ModelObject child = modelObject.getChildren(index);
				if (child == null) {
					return "";
				}
				return child.getName();
			} catch (ArrayIndexOutOfBoundsException e) {
				/* index out of range */
				return "";
			}
		}
	}

	/**
	 * This is the Binding to create a Boolean value Object <br>
	 * for the Displayed Component. The value is true when the
	 * display value is "true", ignoring case.
	 */
	static private class BindMTABool extends BindModelObject {

		@Override
		public Boolean getValue(ModelObject modelObject, AbstractModelListener listener) {
			String value = modelObject.getDisplayValue();
			return new Boolean(value.compareToIgnoreCase("true") == 0);
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTABool));
		}
	}

	/**
	 * This is the Binding to create a Numeric value string <br>
	 * for the Displayed Component from the display value of an MTANumeric.
	 */
	static private class BindMTANumeric extends BindModelObject {

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return modelObject.getDisplayValue();
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTANumeric));
		}
	}

	/**
	 * This is the Binding to create a String value Object <br>
	 * for the Displayed Component based on MTAString <br>
	 * Leading "../" parts are rewritten to "up/" and <br>
	 * ".html" URLs are suffixed with "_Overview". <br>
	 */	
	static private class BindMTAString extends BindModelObject {

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTAString));
		}

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {

			/*
			 * Get base text
			 */
			String filename = modelObject.getDisplayValue();
			
			/* Changing relative URLs */
			if (filename.startsWith("../")) {
				filename = getRelativeFilenameURL(filename);
			}

			if (filename.endsWith(".html")) {
				filename = filename.replace(".html","_Overview.html");
			}

			return filename;

		}
	}


	/**
	 * This is the Binding to create a IValueList array of String labels <br>
	 * for the Displayed Component. This accepts all enumerations of type IValueList. <br>
	 */
	static private class BindIValueList extends AbstractModelObjectBinding {
		
		/* resolves the IValueList enum labels */
		private ListItems items = new ListItems();
	
		private BindIValueList () {
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			ArrayList<String> enumerators = new ArrayList<String>();
			if (modelObject != null) {
				items.updateFromModel(modelObject);
				for (String item : items.getControlItems()) {
					enumerators.add(item.replace(':','.'));
				}
				
			}
			return enumerators;
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof IValueList));
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/* Ignored */
		}
	}
	
	/**
	 * This is the Binding to create a Numeric value Object <br>
	 * for the Displayed Component based on the IValueList <br>
	 */
	static private class BindIValueListAsIndex extends BindModelObject {
		
		@Override 
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			IValueList enumeration = (IValueList)modelObject.getTypeAttrs();
			return enumeration.getValueIndex(modelObject.getDisplayValue());
		}
	
		@SuppressWarnings("deprecation")
		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof IValueList));
		}
	}

	/**
	 * This is the Binding to create a String value Label <br>
	 * for the Displayed Component based on MTAEnum. <br>
	 * The summary text of the current value is returned; <br>
	 * setting a label writes the matching model text, or <br>
	 * the value as-is if no label matches.
	 */
	static private class BindMTAEnumAsText extends BindModelObject {

		/* resolves the MTAEnum labels */
		private ListItems items = new ListItems();


		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			MTAEnum mtaEnum = (MTAEnum) modelObject.getTypeAttrs();
			String value = modelObject.getDisplayValue();
			
			return ListItems.getEnumerationSummaryText(mtaEnum, value);
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.getTypeAttrs() instanceof MTAEnum));
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			items.updateFromModel(modelObject);
			ListItems.Item item = items.findWidgetText((String)value);
			super.setValue(modelObject, (item==null)? value : item.modelText );
		}
	}


	/**
	 * This is the Binding for an enumeration constant: the index <br>
	 * of a literal subexpression in the parent's IValueList.
	 */
	static private class BindMTAEnumLiteral extends BindLiteral {

		public BindMTAEnumLiteral(long value) {
			super(value);
		}
		
		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return (modelObject == null) && ! super.canBindTo(modelObject, listener);
		}
		
	}

	/**
	 * This is the Binding to create the tooltip text of the object. <br>
	 */
	static private class BindTooltip extends BindModelObject {
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			
   			String text = modelObject.getHoverText();
			if ((text != null) && (text.length() > 0)) {
    			return text.replaceAll("\n", "<br>");
    		}
   			return "";
		}
	
		@Override
		public void setValue(ModelObject modelObject, Object value) {
			//ignored
		}
		
	}

	/**
	 * This is the Binding to create the label of the use or delete <br>
	 * module action that applies to the object.
	 */
	static class BindUseModuleContextMenu extends BindUsedFlag {

		public BindUseModuleContextMenu(ProgramConfigurationEditor editor) {
			super(editor);
		}

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {

			String text = "";

			BackplaneModuleTargetProvider targetProvider = new BackplaneModuleTargetProvider(this,modelObject);
			/*
			 * Test applicability of each of these actions
			 */
			if (useAction.isApplicable(modelObject)) {
				useAction.setTargetProvider(targetProvider);
				text = useAction.getText();
				useAction.setTargetProvider(null);
			} else if (deleteAction.isApplicable(modelObject)) {
				deleteAction.setTargetProvider(targetProvider);
				text = deleteAction.getText();
				deleteAction.setTargetProvider(null);
			}
			return text;
		}
	
		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/*
			 * ignored
			 */
		}
		
	}

	/**
	 * This is the Binding to create a Displayed Error Message for <br>
	 * tooltips and/or the Error Decorator in any widget.
	 */
	static private class BindErrorMessage extends BindTooltip {

		protected ModelContext context;

		BindErrorMessage(ModelContext context) {
			this.context = context;
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			IProblemReport problemReport = context.getProblemReport(modelObject);
			return (problemReport == null)?"": problemReport.getMessage();
		}
	
	}

	/**
	 * This is the Binding to create the error status of the object: <br>
	 * 0 no problem report, 1 no problems, 2 errors, 3 warnings.
	 */
	static private class BindErrorStatus extends BindErrorMessage {

		BindErrorStatus(ModelContext context) {
			super(context);
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			IProblemReport problemReport = context.getProblemReport(modelObject);
			return ((problemReport == null)
					? 0 
					: (problemReport.hasErrors())
						? 2
						: (problemReport.hasWarnings())
							? 3 
							: 1
			);
		}
	
	}

	/**
	 * This is the Binding to create a flag "true" if the module <br>
	 * of the object is used. Setting it uses or deletes the module.
	 */
	static class BindUsedFlag implements IModelObjectBinding {

		protected UseModuleAction useAction;

		protected DeleteModuleAction deleteAction;

		private BindUsedFlag(ProgramConfigurationEditor editor) {
			useAction = new UseModuleAction(editor);
			deleteAction = new DeleteModuleAction(editor);
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			/*
			 * Used when the module can be deleted.
			 */
			return new Boolean(deleteAction.isApplicable(modelObject));
		}
	
		@Override
		public void setValue(ModelObject modelObject, Object value) {
			BackplaneUsedFlagTargetProvider targetProvider = new BackplaneUsedFlagTargetProvider(this,modelObject);
			if ((value instanceof Boolean) && ((Boolean)value).booleanValue()) {
				useAction.setTargetProvider(targetProvider);
				if (useAction.isApplicable()) {
					useAction.run();
				}
				useAction.setTargetProvider(null);
			} else {
				deleteAction.setTargetProvider(targetProvider);
				if (deleteAction.isApplicable()) {
					deleteAction.run();
				}
				deleteAction.setTargetProvider(null);
			}
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return (modelObject != null);
		}

		@Override
		public void doAction(ModelObject modelObject) {
			setValue(modelObject, useAction.isApplicable(modelObject));
		}

	}

	/**
	 * This is the Binding to create a read only flag <br>
	 * for the Displayed Component. It is true when the <br>
	 * listener is not writable.
	 */
	static private class BindReadOnly extends BindModelObject {

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return new Boolean(
					(listener.isWritable() == false) 
					&&
					(listener.isWritable() == false)
				);
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/*
			 * ignored
			 */
		}
	}

	/**
	 * This is the Binding to create a constant value Object <br>
	 * for the Displayed Component when there is no model object <br>
	 * to bind to. A null value is replaced by the binding itself.
	 */
	static private class BindNull extends AbstractModelObjectBinding {

		private Object value;
		
		public BindNull(Object value) {
			super();
			this.value = (value == null)?this:value;
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return modelObject == null;
		}

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return value;
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/*
			 * ignored
			 */
		}

	}

	/**
	 * This is the Binding to the current value property <br>
	 * of the model object.
	 */
	static private class BindModelObject extends BindModelObjectProperty {

		BindModelObject() {
			super("currentvalue");
		}

	}

	/**
	 * This is the Binding to create the list of the display names <br>
	 * of the editable instances of a module.
	 */
	static private class BindInstances extends AbstractModelObjectBinding {

		private BindInstances() {
		
		}
		
		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return ((modelObject != null) && (modelObject.isModule()));
		}

		@Override
		public ArrayList<String> getValue(ModelObject modelObject, AbstractModelListener listener) {
			ArrayList<String> labels = new ArrayList<String>();
			if (listener != null) {
				listener.stopListeningTo();
			}
			for (ModelObject child : modelObject.getChildren()) {
				if (child.isInstance() && !child.isConfig()) {
					ScriptNode node = modelObject.getScriptNode();
					// Skip instances that are not editable.
					if (node != null && node.getScriptFile().isEditable(child)) {
						labels.add(child.getDisplayName());
						if (listener != null) {
							listener.listenTo(child);
						}
					}
				}
			}
			return labels;
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			/*
			 * ignored
			 */			
		}

		public String getGuid(ModelObject modelObject, int index) {
			if (index >= 0) {
				for (ModelObject child : modelObject.getChildren()) {
					if (child.isInstance() && !child.isConfig()) {
						ScriptNode node = modelObject.getScriptNode();
						// Skip instances that are not editable.
						if (node != null && node.getScriptFile().isEditable(child)) {
							// find index'th item in labels
							if (--index < 0) {
								return child.getDisplayName();							
							}
						}
					}
				}
			}
			return "";
		}

	}

	/**
	 * This is the Binding to a named Property <br>
	 * of the model object.
	 */
	static private class BindModelObjectProperty extends AbstractModelObjectBinding {
		String propertyName;

		BindModelObjectProperty(String property) {
			super();
			this.propertyName = property;
		}
	
		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			return (modelObject != null);
		}

		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return modelObject.getPropertyValue(propertyName);
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			modelObject.setPropertyValue(propertyName, value);
		}
	}

	private static class BindLiteral extends AbstractModelObjectBinding {

		Object value;

		BindLiteral(Object value) {
			super();
			this.value = value;
		}
		
		@Override
		public Object getValue(ModelObject modelObject, AbstractModelListener listener) {
			return value;
		}

		@Override
		public void setValue(ModelObject modelObject, Object value) {
			this.value = value;
		}

		@Override
		public boolean canBindTo(ModelObject modelObject, AbstractModelListener listener) {
			if (modelObject == null) {
				// If this literal is the sub-binding of an IValueList,
				//  then don't bind it, so that the list's binding can
				//  handle it instead.
				ModelObject parentModelObject = listener.getParentModelObject();
				if ( (parentModelObject != null) 
					&& (parentModelObject.getTypeAttrs() instanceof IValueList)) {
					return false;
				}
				return true;
			}
			return false;
		}
		
	}


	/**
	 * Binding implementations are one function each and separate the
	 * business logic from the caching and locating of specific currently
	 * bound interface functions.
	 */
	private interface IModelObjectBinding extends ILazyDelegate {
		/**
		 * Gets the value of the given modelObject in the form expected <br>
		 * by the bound widget. <br>
		 * @param modelObject the object to get the value from
		 * @param listener the listener of the binding
		 * @return the value to be displayed by the invoking GUI widget.
		 */
		public Object getValue(ModelObject modelObject, AbstractModelListener listener);

		
		/**
		 * Sets the given value on the given modelObject. <br>
		 * It may throw an exception if the types are not <br>
		 * appropriate.
		 * @param modelObject the object to be set.
		 * @param value the value to set.
		 */
		public void setValue(ModelObject modelObject, Object value);
		
		
		void doAction(ModelObject modelObject);

	}

	/**
	 * This is the Binding implementation for the ModelObject and ModelModule. <br>
	 * It has a context from the editor and a unique singular identifier.
	 */
	private static class Lazy extends AbstractLazyBinding<IModelObjectBinding> 
								implements 
									IDelayedValueWriter<Object>, 
									IModelObject, 
									IDisposable
	{
		
		private DelayedWriteValue<Object> delayedWriteValue = null;

		private static final String index = ".$index";
		private static final String Labels = ".$labels";
		private static final String Label = ".$label";
		private static final String tooltip = ".$tooltip";
		private static final String readOnly = ".$readonly";
		private static final String errorStatus = ".$errorStatus";  
		private static final String errorMessage = ".$errorMessage";
		private static final String useActionLabel = ".$useActionLabel";
		private Pattern invalidCharacters = Pattern.compile("[^A-Za-z0-9_$]");

		public Lazy(ModelContext context, String guid) {
			super(context, guid);
		}

		@Override
		public Object getValue() {
			if (delayedWriteValue != null) {
				return delayedWriteValue.getValue();
			}
			ModelObject modelObject = getModelObject();
			return getDelegate(modelObject).getValue(modelObject, this);
		}

		@Override
		public void setValue(Object value) {
			if (context.getModel().isValidating()) {
				if (delayedWriteValue == null) {
					delayedWriteValue = new DelayedWriteValue<Object>(context.getModel(), this);
				}
				delayedWriteValue.setValue(value);
			} else {
				ModelObject modelObject = getModelObject();
				getDelegate(modelObject).setValue(modelObject, value);
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.IDelayedValueWriter#doWriteDelayedValue(java.lang.Object)
		 */
		@Override
		public void doWriteDelayedValue(Object value) {
			delayedWriteValue = null;
			setValue(value);
		}

		@Override
		protected IModelObjectBinding bind(ModelObject modelObject) {
			if (modelObject == null || guid == null) {
				// This is a constant value binding.
				long value = getEnumerationConstant();
				return (value < 0)
					? (IModelObjectBinding) new BindNull(false)
					: new BindMTAEnumLiteral(value);
			}

			if (ModelContext.isUsed(guid)) {
				return new BindUsedFlag(context.getEditor());
			} else if (ModelContext.isEditable(guid)) {
				return new BindEditedableFlag(context.getEditor());
			} else if (guid.endsWith(readOnly)) {
				return new BindReadOnly();
			} else if (guid.endsWith(tooltip)) {
				return new BindTooltip();
			} else if (guid.endsWith(errorStatus)) {
				return new BindErrorStatus(context);
			} else if (guid.endsWith(errorMessage)) {
				return new BindErrorMessage(context);
			} else if (guid.endsWith(useActionLabel)) {
				return new BindUseModuleContextMenu(context.getEditor());
			} else if (modelObject.isModule()) {
				return new BindInstances();			
			} else {
				ModelTypeAttributes typeAttrs = modelObject.getTypeAttrs();
				if (guid.endsWith(Labels)) {
					if (typeAttrs instanceof IValueList) {
						return new BindIValueList();
					}
				} else if (guid.endsWith(index)) {
					if (typeAttrs instanceof IValueList) {
						return new BindIValueListAsIndex();
					}
				}
				if ((typeAttrs instanceof MTAEnum) && guid.endsWith(Label)) {
					return new BindMTAEnumAsText();
				} else if (typeAttrs instanceof MTABool) {
		 			return new BindMTABool();
				} else if (typeAttrs instanceof MTANumeric) {
		 			return new BindMTANumeric(); 
				} else if (typeAttrs instanceof MTAStruct) {
					return new BindMTAStruct();
				} else if (typeAttrs instanceof MTAQMap) {
					return new BindMTAQMap();
				} else if (typeAttrs instanceof MTAQCollection) {
					return new BindMTAQCollection();
				} else if (modelObject instanceof ModelEnumVal) {
					return new BindEnumVal();
				} else if (typeAttrs instanceof MTAString) {
					return new BindMTAString();
				}
		 		return new BindModelObject();			
			}
		}

		/*
		 * Returns the index of the last guid segment in the parent's IValueList,
		 * or -1 if the parent has no IValueList.
		 */
		private int getEnumerationConstant() {
			ModelObject parentModelObject = getParentModelObject();
			if (parentModelObject != null) {
				ModelTypeAttributes typeAttrs = parentModelObject.getTypeAttrs();
				if (typeAttrs instanceof IValueList) {
					IValueList enumeration = (IValueList) typeAttrs;
					int index = guid.lastIndexOf(".");
					return enumeration.getValueIndex(guid.substring(index+1));
				}
			}
			return -1;
		}

		@Override
		public IModelObject createBinding(String expression) {
			if (invalidCharacters.matcher(expression).find()) {
				// expression is an xportable property string
				expression = guid + ".'" + expression +"'"; 
			} else if (Character.isDigit(expression.charAt(0))) {
				// expression is an MTAQVector index or invalid
				try {
					Long.parseLong(expression);
					// MTAQVector numeric index
					expression = guid + "[" + expression +"]"; 
				} catch (NumberFormatException e) {
					// expression is an MTAQMap key 
					expression = guid + ".'" + expression +"'"; 
				}
			} else {
				// expression is an MTAStruct property 
				expression = guid + "." + expression; 
			}
			IModelObject bind = new Lazy(this.context,expression);
			bind.setModelListenerManager(listenerManager);
			return bind;
		}
		
		@Override
		public String toString() {
			return (guid != null) ? guid : super.toString();
		}

		@Override
		public String getKey() {
			return context.getCurrentName()+guid;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BackplaneBinding.IModelObject#getModelUnit()
		 */
		@Override
		public ModelObject getModelUnit() {
			ModelObject modelObject = context.get(context.getCurrentName());
			while (modelObject != null) {
				if (modelObject instanceof ModelUnit) {
					break;
				}
				modelObject = modelObject.getParent();
			}
			return modelObject;
		}

		@Override
		public void dispose() {
			super.dispose();
			if (delayedWriteValue != null) {
				delayedWriteValue.dispose();
				delayedWriteValue = null;
			}
		}
		@Override
		public void doAction() {
			ModelObject modelObject = getModelObject();
			getDelegate(modelObject).doAction(modelObject);
		}
	}

	/**
	 * This Factory creates a Lazy binding for a ModelContext and a guid.
	 */
	public static class Factory implements IModelBindingFactory<IModelObject> {
		public Factory() {
			
		}
		@Override
		public IModelObject bind(ModelContext context, String guid ) {
			return new Lazy(context,guid);
		}		
	}
}
