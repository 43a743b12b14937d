/*
 * Base for collection-typed attributes whose value is an IModelData holding a "length" entry.
 * getLengthProperty builds a writable child field named "length" once, seeds it from
 * internalGetLength, and listens to it so that any "currentvalue" change calls the subclass's
 * updateChildNodes. getLength reads the length from the data and pushes it into that field when
 * the two differ. The collection itself is never directly assignable: it exposes one descriptor
 * without an editor, and it delegates set-state and reset requests to the next type attribute in
 * its chain.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.DisposedListenerException;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelField;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * MTAQCollection provides a common base class for attributes of complex types
 * that contain an array as an element and a length that can be modified.
 * It generates a new field "length" that can be assigned to change the
 * length of a collection.
 */
@SuppressWarnings("nls")
public abstract class MTAQCollection extends ModelTypeAttributes {

	/**
	 * The generated length field, which stays null until getLengthProperty first runs and is never
	 * reset in this class.
	 */
	protected ModelObject lengthProperty = null;
	
	/**
	 * Constructs a ModelTypeAttributes object.
	 * 
	 * @param spec
	 *            xdc.services.spec.Node
	 * @param type
	 *            String
	 * @param defaultValue
	 *            String
	 * @param obj
	 *            ModelObject
	 */
	public MTAQCollection(
			Node spec, String type, 
			String defaultValue, ModelObject obj) {
		super(spec, type, defaultValue, obj);
	}

	/**
	 * Constructor
	 * 
	 * @param ta
	 *            ModelTypeAttributes
	 */
	public MTAQCollection(ModelTypeAttributes ta) {
		super(ta);
	}

	
	/**
	 * Called with null whenever the length field reports a "currentvalue" change; subclasses
	 * rebuild their child nodes from it.
	 */
	protected abstract void updateChildNodes(IModelData newValue);
	
	/**
	 * Returns the "length" stored in the current value, or -1 if it
	 * cannot be determined.
	 */
	protected int internalGetLength() {
		// Stays -1 when the current value is not IModelData, has no numeric "length", or throws on
		// get; a thrown exception is logged.
		int length = -1;
		if (currentValue instanceof IModelData) {

			try {
				Object modVal = (((IModelData)currentValue).get("length"));
				if (modVal instanceof Number){
					length = ((Number)modVal).intValue();
				}
			} catch (Exception e) {
				XDCLogger.LogException(e);
			}
		}
		return length;
	}

	/*
	 * Returns a ModelField object with a getter and setter for the length of the
	 * array, creating and caching it on first use.
	 */
	public ModelObject getLengthProperty() {
		if (lengthProperty != null) {
			return lengthProperty;
		}
		
		// construct a unnamed ConfigData
		int length = internalGetLength();
		// The length, possibly -1, seeds a ConfigData that has no spec.
		ConfigData val = new ConfigData(Integer.valueOf(length), null);
		
		// Create ModelObject
		lengthProperty = new ModelField(mobj.getFactory(), mobj.getSpecPkg(), "length", val, mobj, 20);

		if (lengthProperty == null) {
			return null;
		}

		// Made writable so that the length can be edited, which then triggers updateChildNodes
		// through the listener below.
		lengthProperty.getTypeAttrs().setWritable(true);
		
		// add listener to length property to notify the MTAQCollection when the length 
		// is changed from the model
		lengthProperty.registerChangeListener(new IModelObjectChangeListener() {
			public void notifyModelObjectChangeListeners(ModelObject mobject)
					throws DisposedListenerException {
			}

			public void notifyModelObjectChangeListeners(
					PropertyChangeEvent propertyChangeEvent)
					throws DisposedListenerException {
				// we only listen for "currentvalue" change events
				if (propertyChangeEvent.getProperty().equals("currentvalue")) {
					// the length changed, so the child nodes must be updated
					updateChildNodes(null);
				}
			}
		});
		
		// The field is attached to mobj only on first creation, because later calls return the
		// cached field above.
		mobj.addChild(lengthProperty);

		return lengthProperty;
	}

	/**
	 * Returns the current length of the collection and updates the
	 * generated length property if its value differs.
	 */
	public int getLength() {
		int length = internalGetLength();
		// prevLength stays -1 when the field's value is not numeric. Example: with a data length
		// of 3 and a field holding 2, setPropertyValue(null, 3) is called, while a field already
		// holding 3 is left alone.
		int prevLength = -1;
		// update the length property that was generated
		ModelObject gen = getLengthProperty();
		if (gen != null) {
			Object value = gen.getValue();
			// The field's value may be wrapped in ConfigData, so it is unwrapped before the
			// numeric check.
			if (value instanceof ConfigData){
				value = ((ConfigData)value).getData();
			}
			if(value instanceof Number){ 
				prevLength = (((Number)value).intValue());
			}
			if (prevLength != length) {
				gen.setPropertyValue(null, length);
			}
		}
		return length;
	}

	/**
	 * isValid
	 * 
	 * Queries if the given object is a valid value for this
	 * parameter type.  A collection is not a directly assignable type
	 * 
	 * @param value
	 * @return boolean
	 */
	public boolean isValid(Object value)
	{
		// Always false, so no value can be assigned to the collection as a whole.
		return false;
	}

	/**
	 * is property set
	 * 
	 * is the property set
	 * 
	 * @return boolean
	 */
	public boolean isPropertySet(Object id)
	{
		// Defaults to true when no next type attribute exists.
		boolean bRet = true;

		//delegate if there is another type attribute in the link list
		if (next != null)
			bRet = next.isPropertySet(id);

		return bRet;
	}

	/**
	 * get property descriptors
	 * 
	 * @return IPropertyDescriptor[]
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		// The id and the category share the form package:name. The descriptor has no cell editor,
		// and setAlwaysIncompatible(false) lets it remain shown when several elements are
		// selected.
		IPropertyDescriptor[] desc = null;
		// it has a name displays after the category
		// but can not be edited
		String pkg = mobj.getPkgName();
		String categoryPkg = mobj.getPkgName();
		
		String id =  (pkg + ":" + mobj.getName());
		String category = (categoryPkg + ":" + mobj.getName());
		PropertyDescriptor pd = new PropertyDescriptor(id, mobj.getName());
		pd.setCategory(category);
		pd.setAlwaysIncompatible(false);
		
		ArrayList<PropertyDescriptor> tmpDesc = new ArrayList<PropertyDescriptor>();
		tmpDesc.add(pd);
		
		// The single descriptor is copied into a one-element array.
		PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[tmpDesc.size()];
		tmpDesc.toArray(propertyDescriptors);
			
		desc = propertyDescriptors;

		return desc;
	}

	/**
	 * reset Property Value
	 * 
	 * @param id
	 */
	public void resetPropertyValue(Object id)
	{
		//delegate if there is another type attribute in the link list
		if (next != null)
			next.resetPropertyValue(id);
	}
}
