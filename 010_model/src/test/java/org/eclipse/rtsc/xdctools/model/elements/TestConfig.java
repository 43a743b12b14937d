/*
 * Sets up a ModelDB over the test repository and a Model whose object factory reads a ConfigModel.
 * It also registers a listener that keeps every property-change event, so tests can inspect what
 * an edit fired. load() then builds a ConfigNode tree by hand: the root, package pkg, module
 * pkg.Mod with one node per config, and module pkg.Impl with one instance. It then asks the
 * factory for a root at LEVEL_ALL, which becomes the model's root. Val supplies the structured
 * values the model walks as IModelData.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.cfgdata.ConfigModel;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;

import xdc.services.spec.Decl;
import xdc.services.spec.Unit;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * A model over the test repository (src/test/resources/repo) whose live tree is built from the
 * configuration tree a configuration run of this script would give:
 *
 * <pre>
 * var Mod = xdc.useModule("pkg.Mod"); Mod.count = 5; Mod.arr = [10, 20, 30];
 * Mod.points["a"] = {x: 1, y: 2}; Mod.points["b"] = {x: 3, y: 4}; Mod.origin = {x: 5, y: 6};
 * var impl0 = xdc.useModule("pkg.Impl").create();
 * </pre>
 */
class TestConfig {

	/**
	 * Field initializers run before the constructor, so db already exists when the constructor
	 * hands it to cm.
	 */
	final ModelDB db = new ModelDB(repo().getPath());
	final Model model = new Model(db);
	final ConfigModel cm = new ConfigModel();
	/**
	 * Filled by the listener added in the constructor; ModelObject notifications are dropped and
	 * only PropertyChangeEvents are kept, in firing order.
	 */
	final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

	TestConfig() {
		cm.setModelDB(db);
		// The factory is given the ConfigModel here, before load() calls createRoot on it.
		model.getModelObjectFactory().setConfigModel(cm);
		model.addModelObjectChangeListener(new IModelObjectChangeListener() {
			public void notifyModelObjectChangeListeners(ModelObject mo) {
			}

			public void notifyModelObjectChangeListeners(PropertyChangeEvent e) {
				events.add(e);
			}
		});
	}

	static File repo() {
		try {
			// The repository is the grandparent of repo/pkg/package.spec on the test classpath, so
			// /x/repo/pkg/package.spec gives /x/repo. File(URI) only accepts file: URIs, so the
			// resources must lie on the filesystem.
			return new File(TestConfig.class.getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
		} catch (URISyntaxException e) {
			// URISyntaxException is checked; rethrowing it unchecked lets the field initializer
			// call repo() without the constructor declaring it.
			throw new IllegalStateException(e);
		}
	}

	/** Builds the configuration tree and makes the model's live tree of it. */
	ModelObjectRoot load() {
		// The root has no parent, value or type; the boolean flag is true only for this node and
		// the two module nodes.
		ConfigNode root = new ConfigNode("app.cfg", "app.cfg", null, null, null, true, cm);
		cm.setRootNode(root);
		ConfigNode pkg = new ConfigNode("pkg", "pkg", root, null, new Type("pkg", "Package", db.findPkg("pkg")), false, cm);
		ConfigNode mod = unit(pkg, "pkg.Mod");
		config(mod, "count", 5);
		// UNDEFINED rather than a boolean, so the bool config starts out showing "undefined".
		config(mod, "flag", ConfigData.UNDEFINED);
		config(mod, "color", "pkg.Mod.RED");
		config(mod, "hook", null);
		config(mod, "runner", null);
		config(mod, "owner", null);
		// Not a struct, with integer keys 0, 1, 2, so the model sees a vector holding 10, 20, 30.
		config(mod, "arr", new Val("pkg.Mod/arr", false, 0, 10, 1, 20, 2, 30));
		// A map keyed "a" and "b" whose values are themselves structs.
		config(mod, "points", new Val("pkg.Mod/points", false,
				"a", new Val("pkg.Mod.Point#0", true, "x", 1, "y", 2),
				"b", new Val("pkg.Mod.Point#1", true, "x", 3, "y", 4)));
		config(mod, "origin", new Val("pkg.Mod.Point#2", true, "x", 5, "y", 6));
		ConfigNode impl = unit(pkg, "pkg.Impl");
		new ConfigNode("pkg.Impl.Instance#0", "pkg.Impl.Instance#0", impl, null, new Type("pkg.Impl", "Instance", db.findModSpec("pkg.Impl")), false, cm)
				.setDisplayName("impl0");
		// Gives the instance's model id the display name impl0, which the instance-reference
		// choices then show.
		cm.getModelIdToNodeIdMap().put("pkg.Impl.Instance#0", "impl0");
		ModelObjectRoot r = model.getModelObjectFactory().createRoot(root, ModelObject.LEVEL_ALL);
		model.setRoot(r);
		return r;
	}

	private ConfigNode unit(ConfigNode pkg, String name) {
		return new ConfigNode(name, name, pkg, null, new Type(name, "Module", db.findModSpec(name)), true, cm);
	}

	private void config(ConfigNode mod, String name, Object value) {
		// Finds the config's declaration by name among the module spec's configs, so the node
		// carries the declared type name. The cast requires that the module node's spec object is
		// a Unit.
		Decl.Config decl = (Decl.Config) ModelDB.find(((Unit) mod.getSpecObj()).getConfigs(), name);
		// The id joins the module id and the config name: "pkg.Mod" and "count" give
		// "pkg.Mod.count", the id the tests look up.
		new ConfigNode(mod.getId() + "." + name, name, mod, value, new Type(decl.getTypeName(), "Config", decl), false, cm);
	}

	/** A value of the configuration: a struct (members by name) or a vector or map (by index). */
	static class Val implements IModelData {
		final String name;
		final boolean struct;
		/**
		 * Insertion order of the keys; the tests add and remove keys here directly to change a
		 * vector's length.
		 */
		final List<Object> keys = new ArrayList<Object>();
		final Map<Object, Object> vals = new HashMap<Object, Object>();

		/**
		 * keyVals alternates key and value, so ("x", 1, "y", 2) gives keys [x, y]. An odd count
		 * throws on keyVals[i + 1]. A repeated key is listed twice in keys, but vals keeps only
		 * its last value.
		 */
		Val(String name, boolean struct, Object... keyVals) {
			this.name = name;
			this.struct = struct;
			for (int i = 0; i < keyVals.length; i += 2) {
				keys.add(keyVals[i]);
				vals.put(keyVals[i], keyVals[i + 1]);
			}
		}

		public String getName() {
			return name;
		}

		public String getDisplayValue() {
			return name;
		}

		public boolean isStruct() {
			return struct;
		}

		public Object[] getIds() {
			return keys.toArray();
		}

		/**
		 * Answers "length" for vectors and maps with the key count. An Integer that is not itself
		 * a key is taken as a position in keys, so points.get(0) returns the value under "a". For
		 * arr, get(1) is a real key and gives 20. A position past the end throws.
		 */
		public Object get(Object key) {
			if ("length".equals(key) && !struct) {
				return keys.size();
			}
			if (key instanceof Integer && !vals.containsKey(key)) {
				return vals.get(keys.get((Integer) key));
			}
			return vals.get(key);
		}

		public String getPath() {
			return name;
		}
	}
}
