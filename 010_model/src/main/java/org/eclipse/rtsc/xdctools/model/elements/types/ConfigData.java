package org.eclipse.rtsc.xdctools.model.elements.types;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * One value of the configuration with the spec node that declares it. The data is a plain value
 * (Number, String, Boolean, null), {@link #UNDEFINED}, or a value of the configuration
 * ({@link IModelData}: module, instance, struct, map or vector), whose members are reached with
 * {@link #getIds()} and {@link #getSubElement(Object)}.
 */
public class ConfigData implements IModelData {

	/** The script's undefined value. */
	public static final Object UNDEFINED = new Object() {
		@Override
		public String toString() {
			return "undefined";
		}
	};

	private Object data;
	private Node specObj;

	public ConfigData(Object value, Node spec) {
		// a ConfigData given as value is unwrapped, so data is never a ConfigData
		this.data = (value instanceof ConfigData) ? ((ConfigData) value).getData() : value;
		this.specObj = spec;
	}

	public Object getData() {
		return data;
	}

	public Node getSpecObj() {
		return specObj;
	}

	public void setSpecObj(Node spec) {
		this.specObj = spec;
	}

	private String typeCode() {
		return (specObj instanceof Decl.Signature) ? ((Decl.Signature) specObj).getTypeCode() : null;
	}

	/** Name of a configuration value (module, instance or path), else the name of the spec. */
	@Override
	public String getName() {
		if (data instanceof IModelData) {
			return ((IModelData) data).getName();
		}
		return specObj == null ? null : specObj.getName();
	}

	@Override
	public String getDisplayValue() {
		if (data == null) {
			return "null";
		}
		if (data instanceof IModelData) {
			return ((IModelData) data).getDisplayValue();
		}
		if (data instanceof Double || data instanceof Float) {
			double d = ((Number) data).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return data.toString();
	}

	/**
	 * "Instance" for a reference to an instance (its name holds '#'), "Module" for a reference to a
	 * module, "" for any other value.
	 */
	public String getCategory() {
		if (data instanceof IModelData && !((IModelData) data).isStruct()) {
			String name = ((IModelData) data).getName();
			if (name != null && name.indexOf('#') >= 0) {
				return "Instance";
			}
			if (name != null && name.indexOf('/') < 0 && name.indexOf(':') < 0) {
				return "Module";
			}
		}
		return "";
	}

	@Override
	public Object[] getIds() {
		return (data instanceof IModelData) ? ((IModelData) data).getIds() : null;
	}

	@Override
	public Object get(Object key) {
		return (data instanceof IModelData) ? ((IModelData) data).get(key) : null;
	}

	@Override
	public String getPath() {
		return (data instanceof IModelData) ? ((IModelData) data).getPath() : null;
	}

	/**
	 * The member of this key, wrapped with its spec: the struct field of that name for a struct
	 * spec, else this value's spec.
	 */
	public ConfigData getSubElement(Object key) {
		Node sub = specObj;
		if (specObj instanceof Decl.Struct) {
			for (Decl.Field f : ((Decl.Struct) specObj).getFields()) {
				if (f.getName().equals(key)) {
					sub = f;
				}
			}
		}
		return new ConfigData(get(key), sub);
	}

	@Override
	public boolean isStruct() {
		if (data instanceof IModelData) {
			return ((IModelData) data).isStruct();
		}
		return specObj instanceof Decl.Struct;
	}

	public boolean isProxy() {
		return specObj instanceof Decl.Proxy;
	}

	public boolean isUndefined() {
		return data == UNDEFINED;
	}

	public boolean isNull() {
		return data == null;
	}

	public boolean isInstance() {
		return getCategory().equals("Instance");
	}

	/** A function or pointer set to an external symbol ("&name"). */
	public boolean isExtern() {
		String code = typeCode();
		return (data instanceof String) && ((String) data).startsWith("&") && code != null
				&& code.endsWith("f");
	}

	public boolean isPtr() {
		String code = typeCode();
		return code != null && code.endsWith("p");
	}

	public boolean isString() {
		return data instanceof String;
	}

	public void dispose() {
		data = null;
		specObj = null;
	}

	@Override
	public String toString() {
		return getDisplayValue();
	}
}
