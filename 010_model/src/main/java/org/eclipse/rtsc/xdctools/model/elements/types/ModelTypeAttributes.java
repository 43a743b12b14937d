package org.eclipse.rtsc.xdctools.model.elements.types;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelInstance;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Unit;

/**
 * The type of the value of one model object and the editing of that value in a property sheet.
 * The kind of type is the object's type code (see {@link Decl.Signature#getTypeCode()}): "b" bool,
 * "e" enum, "n" number, "s" string, "f" function, "p" pointer, "o" module or instance reference,
 * "S" struct, "M…" map, "V…"/"A…" vector; the type name is the object's ("pkg.Mod:Color",
 * "pkg.IFace:Instance", …). The value starts as the object's model node value wrapped in
 * {@link ConfigData}. Subclasses show, validate, set and reset the value; a set fires a
 * "currentvalue" change of the model object. Attributes may be chained through {@link #getNext()}.
 */
public abstract class ModelTypeAttributes {

	protected Object currentValue = null;
	protected Object previousValue = null;
	protected ModelObject mobj = null;
	protected Node specObj = null;
	protected ModelTypeAttributes next = null;
	protected String code = null;
	protected String fullName = null;
	/** Entries every list of choices starts with. */
	protected List<String> commonElementArray = new ArrayList<String>();

	private boolean writable = false;
	private int radix = 10;
	private NumberFormat numberFormat = null;

	/**
	 * @param spec     spec node of the value
	 * @param code     type code
	 * @param fullName type name used when the object has none
	 * @param mobj     the model object whose value this is
	 */
	public ModelTypeAttributes(Node spec, String code, String fullName, ModelObject mobj) {
		this.specObj = spec;
		this.code = (code == null) ? "" : code;
		this.fullName = fullName;
		this.mobj = mobj;
		this.radix = ModelObjectFactory.getDefaultRadix();
		IModelNode node = (mobj == null) ? null : mobj.getModelNode();
		if (node != null) {
			Object value = node.getValue();
			currentValue = (value instanceof ConfigData) ? value : new ConfigData(value, spec);
		}
		init();
	}

	/** Attributes of the same value as another's. */
	public ModelTypeAttributes(ModelTypeAttributes mta) {
		this.specObj = mta.specObj;
		this.code = mta.code;
		this.fullName = mta.fullName;
		this.mobj = mta.mobj;
		this.currentValue = mta.currentValue;
		this.previousValue = mta.previousValue;
		this.writable = mta.writable;
		this.radix = mta.radix;
		this.numberFormat = mta.numberFormat;
		init();
	}

	protected void init() {
		commonElementArray = new ArrayList<String>();
		commonElementArray.add(ModelResourceManager.getResourceString("misc.Null"));
	}

	public ModelTypeAttributes getNext() {
		return next;
	}

	public void setNext(ModelTypeAttributes next) {
		this.next = next;
	}

	/** This attribute or the first one down the chain that is an instance of the class. */
	public Object findMTA(Class<?> cls) {
		for (ModelTypeAttributes a = this; a != null; a = a.next) {
			if (cls.isInstance(a)) {
				return a;
			}
		}
		return null;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	/** Takes the value of the configuration data; null keeps the present value. */
	public void setConfigData(ConfigData cfgData) {
		if (cfgData != null) {
			currentValue = cfgData;
		}
		if (next != null) {
			next.setConfigData(cfgData);
		}
	}

	public Object getValue() {
		return currentValue;
	}

	public Object getPreviousValue() {
		return previousValue;
	}

	public int getRadix() {
		return radix;
	}

	public void setRadix(int radix) {
		this.radix = radix;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	public static DecimalFormat getScientificFormat() {
		return new DecimalFormat("0.######E0");
	}

	public String getCode() {
		return code;
	}

	private String codeKind() {
		return code.length() == 0 ? "" : code.substring(0, 1);
	}

	public boolean isModule() {
		if (specObj instanceof Unit) {
			return ((Unit) specObj).isMod() && !(mobj instanceof ModelInstance);
		}
		return isModorInst() && getTypeName() != null && getTypeName().endsWith(":Module");
	}

	public boolean isInstance() {
		if (mobj instanceof ModelInstance) {
			return true;
		}
		return isModorInst() && getTypeName() != null && getTypeName().endsWith(":Instance");
	}

	public boolean isProxy() {
		return specObj instanceof Decl.Proxy;
	}

	public boolean isBool() {
		return codeKind().equals("b");
	}

	public boolean isEnum() {
		return codeKind().equals("e");
	}

	public boolean isNumber() {
		return codeKind().equals("n");
	}

	public boolean isString() {
		return codeKind().equals("s");
	}

	public boolean isPointer() {
		return codeKind().equals("p");
	}

	public boolean isFunction() {
		return codeKind().equals("f");
	}

	public boolean isModorInst() {
		return codeKind().equals("o");
	}

	public boolean isMap() {
		return codeKind().equals("M");
	}

	public boolean isStruct() {
		return codeKind().equals("S");
	}

	/** True if the unit of this name ("pkg.IFace" or "pkg.IFace:Instance") is an interface. */
	public boolean isInterface(String typeName) {
		if (typeName == null || getModelDB() == null) {
			return false;
		}
		int colon = typeName.indexOf(':');
		String name = colon < 0 ? typeName : typeName.substring(0, colon);
		Unit unit = getModelDB().getSpecSession().loadUnit(name);
		return unit != null && unit.isInter();
	}

	/** The object's type name, else the type name given at construction. */
	public String getTypeName() {
		String name = (mobj == null) ? null : mobj.getTypeName();
		return (name == null || name.length() == 0) ? fullName : name;
	}

	/** Type name as shown to the user: the part after the last ':' or '.'. */
	public String getTypeDisplayName() {
		String name = getTypeName();
		if (name == null) {
			return "";
		}
		return name.substring(Math.max(name.lastIndexOf(':'), name.lastIndexOf('.')) + 1);
	}

	public Node getSpecObj() {
		return specObj;
	}

	public ModelDB getModelDB() {
		ModelDB db = null;
		if (mobj != null && mobj.getFactory() != null) {
			db = mobj.getModel().getModelDB();
		}
		return (db == null) ? Type.getModelDB() : db;
	}

	public IModelObjectTreeOwner getOwner() {
		return (mobj == null) ? null : mobj.getOwner();
	}

	/**
	 * Properties of the filter functions that narrow the choices of this value. The spec database
	 * declares no filter functions, so there are none (null).
	 */
	public HashMap<String, Object> getFilterFxnProperties(ModelObject mo) {
		return null;
	}

	/** The choices the filter functions leave: none without filter functions. */
	public List<String> getFilteredListValues(HashMap<String, Object> props) {
		return null;
	}

	/** The value the filter functions make of the chosen one ("retval"): the chosen one itself. */
	public List<String> validateSelectedFilteredValue(HashMap<String, Object> props) {
		List<String> list = new ArrayList<String>();
		Object retval = (props == null) ? null : props.get("retval");
		if (retval != null) {
			list.add(retval.toString());
		}
		return list;
	}

	public Collection<String> getCommonListElements() {
		return commonElementArray;
	}

	/**
	 * The functions a function-typed value may name: the functions (not of a meta-only kind
	 * filtered by the caller) declared by the modules of the model's live tree, as model objects
	 * whose parent is the module's object.
	 */
	public ModelObject[] listMatchingFunctions(Decl.Signature sig) {
		List<ModelObject> list = new ArrayList<ModelObject>();
		if (mobj != null && mobj.getFactory() != null) {
			collectFunctions(mobj.getModel().getRoot(), list, 0);
		}
		return list.toArray(new ModelObject[list.size()]);
	}

	private static void collectFunctions(ModelObject mo, List<ModelObject> list, int depth) {
		for (ModelObject child : mo.getChildren()) {
			if (child.isModule() && child.getSpecObj() instanceof Unit) {
				for (Decl d : ((Unit) child.getSpecObj()).getDecls()) {
					if (d instanceof Decl.Fxn) {
						list.add(child.getFactory().createModelObject(child.getSpecPkg(), d, child,
								ModelObject.LEVEL_SELF));
					}
				}
			} else if (depth < 2 && child.isPackage()) {
				collectFunctions(child, list, depth + 1);
			}
		}
	}

	/** The list of choices of a value chosen from a list, else null. */
	public List<String> getValueStringArray() {
		IValueList list = (IValueList) findMTA(IValueList.class);
		return (list == null) ? null : list.getValueStringArray();
	}

	public void dispose() {
		if (next != null) {
			next.dispose();
		}
		next = null;
		currentValue = null;
		previousValue = null;
		specObj = null;
	}

	public abstract String getDisplayValue();

	public abstract boolean isValid(Object value);

	public abstract boolean isPropertySet(Object id);

	public abstract IPropertyDescriptor[] getPropertyDescriptors();

	public abstract Object getPropertyValue(Object id);

	public abstract void setPropertyValue(Object id, Object value);

	public abstract void resetPropertyValue(Object id);
}
