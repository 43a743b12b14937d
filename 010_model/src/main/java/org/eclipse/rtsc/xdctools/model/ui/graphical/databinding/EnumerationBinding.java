/*
 * Adapts a model object to IModelEnumeration so a UI control can show a list of choices and map a
 * chosen index back to a model identifier. The public factory yields a Lazy binding. On each call,
 * Lazy resolves its model object and asks its base class for a delegate; its bind override picks
 * that delegate by kind: module instances, booleans, value lists, vectors, maps, or an "N/A"
 * fallback. Delegates that build a list also re-register the listener passed in. For value lists
 * and maps, getGuid reads state cached by the last getEnumeratedValues call, so the list must be
 * fetched first.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.EnumerationLiteral;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTABool;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQMap;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQVector;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public class EnumerationBinding {

    public static IModelBindingFactory<IModelEnumeration> factory = new Factory();

    /**
     * Strategy for one kind of model object; each method takes the model object as an argument
     * rather than storing it.
     */
    private static interface IModelObjectEnumeration extends ILazyDelegate {
	ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener);

	String getGuid(ModelObject mob, int index);
    }

    /**
     * Used when there is no model object: canBindTo accepts only a null object, and both methods
     * ignore their arguments and defer to the literal built with "N/A".
     */
    private static class BindLiteral extends EnumerationLiteral
	    implements IModelObjectEnumeration {

	public BindLiteral(String value) {
	    super(value);
	}

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {
	    return super.getEnumeratedValues();
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob == null) {
		return true;
	    }
	    return false;
	}

	public String getGuid(ModelObject mob, int index) {
	    return super.getGuid(index);
	}

    }

    /**
     * Lists the boolean's value strings from MTABool; getGuid returns the string at the index
     * itself, or "" for an index outside the list, e.g. index 5 of a two-entry list.
     */
    private static class BindMTABool implements IModelObjectEnumeration {

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {

	    return ((MTABool) mob.getTypeAttrs()).getValueStringArray();
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof MTABool) {
		return true;
	    }
	    return false;
	}

	public String getGuid(ModelObject mob, int index) {
	    ArrayList<String> boolValues = ((MTABool) mob.getTypeAttrs())
		    .getValueStringArray();
	    if (index >= 0 && index < boolValues.size()) {
		return boolValues.get(index);
	    }
	    return "";
	}

    }

    private static class BindIValueList implements IModelObjectEnumeration {

	/**
	 * Holds the items loaded by the last getEnumeratedValues call; getGuid resolves indexes
	 * against it, so an index only has meaning after a list fetch.
	 */
	private ListItems items = new ListItems();

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {
	    ArrayList<String> result = new ArrayList<String>();
	    // A null object yields an empty list and leaves the cached items unchanged.
	    if (mob != null) {
		// Refreshing from the model here keeps getGuid in step with the list the control was just
		// given.
		this.items.updateFromModel(mob);
		for (String vstring : this.items.getControlItems()) {
		    result.add(vstring);
		}
	    }
	    return result;
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof IValueList) {
		return true;
	    }
	    return false;
	}

	public String getGuid(ModelObject mob, int index) {
	    ListItems.Item item = this.items.getItem(index);
	    if (item != null) {
		// The guid joins the object's name to the item's model text, e.g. name "mode" and text
		// "FAST" give "mode.FAST"; with no item only the name is returned.
		return mob.getName() + "." + item.modelText;
	    }
	    return mob.getName();
	}

    }

    /**
     * Lists, by display name, the module's non-config instances that its script file allows
     * editing.
     */
    private static class BindInstances implements IModelObjectEnumeration {

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {
	    ArrayList<String> result = new ArrayList<String>();
	    // Old registrations are dropped first so that afterwards the listener follows exactly the
	    // instances now listed.
	    if (listener != null) {
		listener.stopListeningTo();
	    }

	    List<ModelObject> instances = mob.getChildren();
	    for (ModelObject instance : instances) {
		if (instance.isInstance() && !instance.isConfig()) {
		    // The editability check uses the module's script node, not the instance's, so a module
		    // without one lists nothing.
		    ScriptNode scriptNode = mob.getScriptNode();
		    if (scriptNode != null
			    && scriptNode.getScriptFile().isEditable(instance)) {
			result.add(instance.getDisplayName());
			if (listener != null) {
			    listener.listenTo(instance);
			}
		    }
		}
	    }
	    return result;
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.isModule()) {
		return true;
	    }
	    return false;
	}

	/**
	 * Repeats the filter of getEnumeratedValues so that indexes line up with the displayed list.
	 */
	public String getGuid(ModelObject mob, int index) {
	    if (index >= 0) {
		List<ModelObject> instances = mob.getChildren();
		for (ModelObject instance : instances) {
		    if (instance.isInstance() && !instance.isConfig()) {
			ScriptNode scriptNode = mob.getScriptNode();
			if (scriptNode != null
				&& scriptNode.getScriptFile()
					.isEditable(instance)) {
			    // Counts down through qualifying instances: index 1 skips the first editable
			    // instance and returns the second's qualified name; a negative index or one past
			    // the end gives "".
			    if (--index < 0) {
				return instance.getQualName();
			    }
			}
		    }
		}
	    }
	    return "";
	}

    }

    /**
     * Reuses the string fallback, so numeric objects also show the single "N/A" entry; only
     * canBindTo differs.
     */
    private static class BindMTANumeric extends BindMTAString {
	@Override
	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof MTANumeric) {
		return true;
	    }
	    return false;
	}
    }

    private static class BindMTAString implements IModelObjectEnumeration {

	/**
	 * A single-entry list built once per delegate; the same list object is returned on every call.
	 */
	ArrayList<String> invalidBinding = new ArrayList<String>(1);

	public BindMTAString() {
	    this.invalidBinding.add("N/A");
	}

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {
	    return invalidBinding;
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof MTAString) {
		return true;
	    }
	    return false;
	}

	public String getGuid(ModelObject mob, int index) {
	    return "";
	}

    }

    private static class BindMTAQMap implements IModelObjectEnumeration {

	/**
	 * Qualified names parallel to the displayed list, rebuilt by each getEnumeratedValues call;
	 * null until the first call.
	 */
	private ArrayList<String> guids;

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {
	    ArrayList<String> result = new ArrayList<String>();
	    this.guids = new ArrayList<String>();
	    List<ModelObject> children = mob.getChildren();
	    // With no children the listener keeps its earlier registrations and an empty list is
	    // returned.
	    if (children.size() > 0) {
		if (listener != null) {
		    listener.stopListeningTo();
		}
		// Every child is listened to, but only ModelElement children are listed, so result and
		// guids keep equal lengths and matching indexes.
		for (ModelObject obj : children) {
		    if (listener != null) {
			listener.listenTo(obj);
		    }
		    if (obj instanceof ModelElement) {
			result.add(obj.getDisplayName());
			guids.add(obj.getQualName());
		    }
		}
		return result;
	    }
	    return result;
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof MTAQMap) {
		return true;
	    }
	    return false;
	}

	/**
	 * Before any list fetch, or for an out-of-range index, the guid is "".
	 */
	public String getGuid(ModelObject mob, int index) {
	    try {
		if (this.guids == null) {
		    return "";
		}
		return this.guids.get(index);
	    } catch (IndexOutOfBoundsException e) {
		return "";
	    }
	}

    }

    private static class BindMTAQVector implements IModelObjectEnumeration {

	public ArrayList<String> getEnumeratedValues(ModelObject mob,
		AbstractModelListener listener) {

	    // Entries come from properties keyed by the decimal index, "0" to length minus one, each
	    // rendered with toString.
	    MTAQVector typeAttrs = (MTAQVector) mob.getTypeAttrs();

	    int length = typeAttrs.getLength();
	    if (length > 0) {
		ArrayList<String> valueList = new ArrayList<String>(length);
		for (int i = 0; i < length; i++) {
		    Object value = typeAttrs.getPropertyValue(i + "");
		    valueList.add(value.toString());
		}
		// Besides each child, the length property is watched so that the vector growing or
		// shrinking is noticed.
		if (listener != null) {
		    listener.stopListeningTo();
		    listener.listenTo(typeAttrs.getLengthProperty());
		    List<ModelObject> children = mob.getChildren();
		    for (ModelObject obj : children) {
			listener.listenTo(obj);
		    }
		}
		return valueList;
	    }
	    // A length of zero or less gives an empty list and leaves listener registrations as they
	    // were.
	    return new ArrayList<String>(0);
	}

	public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
	    if (mob != null && mob.getTypeAttrs() instanceof MTAQVector) {
		return true;
	    }
	    return false;
	}

	public String getGuid(ModelObject mob, int index) {
	    try {
		// The guid is the name of the child at the index; a missing child or an array index error
		// gives "".
		ModelObject modelObject = mob.getChildren(index);
		if (modelObject == null) {
		    return "";
		}
		return modelObject.getName();
	    } catch (ArrayIndexOutOfBoundsException e) {
		return "";
	    }
	}

    }

    private static class Lazy
	    extends
	    AbstractLazyBinding<IModelObjectEnumeration> implements
	    IModelEnumeration {

	public Lazy(ModelContext context, String guid) {
	    super(context, guid);
	}

	/**
	 * Get the enumerated string values for the bound model object.
	 */
	public ArrayList<String> getEnumeratedValues() {
	    ModelObject modelObject = getModelObject();
	    IModelObjectEnumeration delegate = getDelegate(modelObject);
	    // The binding passes itself as the listener, letting the delegate reset what this binding
	    // watches.
	    return delegate.getEnumeratedValues(modelObject, this);
	}

	/**
	 * Get the GUID for an item in the enumerated list with the model
	 * object's value. The index is the index of the item retrieved from the
	 * model.
	 */
	public String getGuid(int index) {
	    ModelObject modelObject = getModelObject();
	    IModelObjectEnumeration delegate = getDelegate(modelObject);
	    return delegate.getGuid(modelObject, index);
	}

	/**
	 * Overriding this method is the point where the adaptation strategy is
	 * chosen. With the given ModelObject, determine what adaptation strategy
	 * should be used and return a new instance of that strategy.
	 * 
	 * @param modelObject
	 *            The ModelObject to bind to.
	 * @return The Java object that represents the adaptation strategy to the
	 *         model object, or a literal if there is no model object to bind
	 *         to.
	 */
	@Override
	protected IModelObjectEnumeration bind(ModelObject modelObject) {

	    // Without an object or a guid the binding falls back to a literal "N/A" list. Modules are
	    // checked before type attributes, and the first matching test wins, so the order of tests
	    // decides which delegate an object gets.
	    if (modelObject != null && guid != null) {
		if (modelObject.isModule()) {
		    return new BindInstances();
		} else {
		    ModelTypeAttributes typeAttrs = modelObject.getTypeAttrs();
		    if (typeAttrs instanceof MTABool) {
			return new BindMTABool();
		    } else if (typeAttrs instanceof IValueList) {
			return new BindIValueList();
		    } else if (typeAttrs instanceof MTAQVector) {
			return new BindMTAQVector();
		    } else if (typeAttrs instanceof MTAQMap) {
			return new BindMTAQMap();
		    } else if (typeAttrs instanceof MTANumeric) {
			return new BindMTANumeric();
		    } else {
			return new BindMTAString();
		    }
		}
	    }
	    return new BindLiteral("N/A");
	}

    }

    /**
     * Each bind call creates a new, independent Lazy binding.
     */
    static class Factory implements IModelBindingFactory<IModelEnumeration> {
	public IModelEnumeration bind(ModelContext context, String guid) {
	    return new Lazy(context, guid);
	}
    }
}
