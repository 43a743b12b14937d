package org.eclipse.rtsc.xdctools.model.elements.types;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;

import xdc.services.spec.Node;

/**
 * The type of a configuration or script node: a type name ("Int", "pkg.Mod:Enum", or the qualified
 * name of a package or module), a category ("Package", "Module", "Instance", "Config", "Proxy", …)
 * and the spec node. A type built without a spec finds it by name in the spec database set with
 * {@link #setModelDB(ModelDB)} (one database at a time, shared by the configuration run).
 */
public class Type {

	private static ModelDB modelDB = null;

	private final String name;
	private final String category;
	private Node spec;

	public Type(String name, String category, Node spec) {
		this.name = name;
		this.category = category;
		this.spec = spec;
	}

	public static synchronized void setModelDB(ModelDB db) {
		modelDB = db;
	}

	public static synchronized ModelDB getModelDB() {
		return modelDB;
	}

	/** Forgets the shared spec database. */
	public static synchronized void dispose() {
		modelDB = null;
	}

	public Node getSpec() {
		if (spec == null && name != null) {
			ModelDB db = getModelDB();
			if (db != null && (category == null || !category.equals("Config"))) {
				spec = db.findPkgOrUnit(name);
			}
		}
		return spec;
	}

	public void setSpec(Node spec) {
		this.spec = spec;
	}

	public String getName() {
		return name;
	}

	public String getTypeCategory() {
		return category;
	}

	@Override
	public String toString() {
		return name + " (" + category + ")";
	}
}
