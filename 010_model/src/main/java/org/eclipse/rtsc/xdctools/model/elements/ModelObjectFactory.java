package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;
import org.eclipse.core.runtime.Platform;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

/**
 * Builds the model objects of a model: from spec nodes, from the nodes of the configuration or the
 * script, and from repository folders, choosing the class by the kind of node. Also holds the
 * custom properties of the objects (the radix of numbers: "&lt;formatted name&gt;.radix" = hex, dec,
 * oct, bin or sci; "default.radix" for all).
 */
public class ModelObjectFactory {

	private static final Properties customProperties = new Properties();
	private static boolean customPropertiesLoaded = false;

	private final Model model;
	private IConfigModel configModel = null;
	private final Map<IModelNode, ModelObject> byNode = new WeakHashMap<IModelNode, ModelObject>();

	public ModelObjectFactory(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return model;
	}

	public ModelDB getModelDB() {
		return model.getModelDB();
	}

	public IConfigModel getConfigModel() {
		return configModel;
	}

	public void setConfigModel(IConfigModel configModel) {
		this.configModel = configModel;
	}

	public ModelObjectRoot createRoot(String name) {
		return new ModelObjectRoot(this, name);
	}

	/** A root whose children are built from the sub-nodes of a configuration or script node. */
	public ModelObjectRoot createRoot(IModelNode node, int level) {
		return new ModelObjectRoot(this, node, level);
	}

	public ModelFolder createFolder(String name) {
		return new ModelFolder(this, name);
	}

	/** The object of a spec node; a null node gives an element without spec. */
	public ModelObject createModelObject(Pkg pkg, Node node, ModelObject parent, int level) {
		ModelObject mo;
		if (node instanceof Pkg) {
			mo = new ModelPackage(this, pkg, node, parent, level);
		} else if (node instanceof Decl.Proxy) {
			mo = new ModelProxy(this, pkg, node, parent, level);
		} else if (node instanceof Unit) {
			mo = new ModelUnit(this, pkg, node, parent, level);
		} else if (node instanceof Decl.Struct) {
			mo = new ModelStructure(this, pkg, node, parent, level);
		} else if (node instanceof Decl.EnumVal) {
			mo = new ModelEnumVal(this, pkg, node, parent, level);
		} else if (node instanceof Decl.Field) {
			mo = new ModelField(this, pkg, node, parent, level);
		} else if (node instanceof Decl.Arg) {
			mo = new ModelArg(this, pkg, node, parent, level);
		} else if (node instanceof Decl.Config || node instanceof Decl.Fxn) {
			mo = new ModelConfig(this, pkg, node, parent, level);
		} else {
			mo = new ModelElement(this, pkg, node, parent, level);
		}
		applyCustomProperties(mo);
		return mo;
	}

	/** The object of a configuration or script node. */
	public ModelObject createModelObject(IModelNode node, ModelObject parent, int level) {
		if (node == null) {
			return null;
		}
		Node spec = node.getSpecObj();
		ModelObject mo;
		if (node.isPackage()) {
			mo = new ModelPackage(this, node, parent, level);
		} else if (node.isProxy()) {
			mo = new ModelProxy(this, node, parent, level);
		} else if (node.isModule()) {
			mo = new ModelUnit(this, node, parent, level);
		} else if (node.isInstance()) {
			mo = new ModelInstance(this, node, parent, level);
		} else if (spec instanceof Decl.Field) {
			mo = new ModelField(this, node, parent, level);
		} else if (spec instanceof Decl.Arg) {
			mo = new ModelArg(this, node, parent, level);
		} else if (node.isConfig()) {
			mo = new ModelConfig(this, node, parent, level);
		} else {
			mo = new ModelElement(this, node, parent, level);
		}
		byNode.put(node, mo);
		applyCustomProperties(mo);
		return mo;
	}

	/**
	 * The object of a repository folder; a package folder also gets the package's units from the
	 * spec database.
	 */
	public ModelObject createModelObject(String dirPath, File root, ModelObject parent, int level) {
		File dir = new File(dirPath);
		FileObject fo = new FileObject(this, dir, root, parent, level);
		if (FileObject.isPackage(dir) && root != null) {
			try {
				String rel = dir.getCanonicalPath().substring(root.getCanonicalPath().length() + 1);
				Pkg pkg = getModelDB().findPkg(rel.replace(File.separatorChar, '.'));
				if (pkg != null) {
					fo.setPackage((ModelPackage) createModelObject(pkg, pkg, fo, level));
				}
			} catch (IOException | RuntimeException e) {
				// a folder outside the root or without a readable spec stays a plain folder
			}
		}
		return fo;
	}

	/** The object last built for this node, or null. */
	public ModelObject getModelObject(IModelNode node) {
		return (node == null) ? null : byNode.get(node);
	}

	/** A configuration node for an element of a struct-typed value, or null without a parent node. */
	public IModelNode createConfigNode(ConfigData data, ConfigNode parent, String name, Object value,
			Decl.Config decl) {
		if (parent == null || parent.isDisposed()) {
			return null;
		}
		Type type = new Type(decl == null ? null : decl.getTypeName(), "Config", decl);
		return new ConfigNode(ModelIdParser.getQualName(parent.getId(), name), name, parent, data, type,
				false, parent.getConfigModel());
	}

	/** A configuration node for a field of a struct value, or null without a parent node. */
	public IModelNode createConfigNode(ConfigData data, ConfigNode parent, Decl.Field field) {
		if (parent == null || parent.isDisposed() || field == null) {
			return null;
		}
		Type type = new Type(field.getTypeName(), "Field", field);
		return new ConfigNode(ModelIdParser.getQualName(parent.getId(), field.getName()), field.getName(),
				parent, data, type, false, parent.getConfigModel());
	}

	/** Runs on the workbench's display thread when there is a workbench, else at once. */
	public void asyncExec(Runnable runnable) {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display != null && !display.isDisposed()) {
				display.asyncExec(runnable);
				return;
			}
		}
		runnable.run();
	}

	/** Sets the radix of the object from its "&lt;formatted name&gt;.radix" custom property. */
	public void applyCustomProperties(ModelObject mo) {
		if (mo == null || mo.getTypeAttrs() == null) {
			return;
		}
		String id = mo.getCustomProperties().getProperty(mo.getFormattedPropertyName() + ".radix");
		if (id != null) {
			mo.setRadix(radixOf(id), mo.getNumberFormat());
		}
	}

	private static int radixOf(String id) {
		switch (id) {
		case "hex":
			return 16;
		case "oct":
			return 8;
		case "bin":
			return 2;
		default:
			return 10;
		}
	}

	public static Properties getCustomProperties() {
		synchronized (customProperties) {
			File f = customPropertiesFile();
			if (!customPropertiesLoaded && f != null && f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					customProperties.load(in);
				} catch (IOException e) {
					XDCLogger.LogException(e);
				}
			}
			customPropertiesLoaded = true;
		}
		return customProperties;
	}

	/** Keeps the custom properties in the plug-in's state location (when the platform runs). */
	public static void saveCustomProperties() {
		File f = customPropertiesFile();
		if (f == null) {
			return;
		}
		synchronized (customProperties) {
			try (OutputStream out = new FileOutputStream(f)) {
				customProperties.store(out, "custom properties of the configuration model objects");
			} catch (IOException e) {
				XDCLogger.LogException(e);
			}
		}
	}

	private static File customPropertiesFile() {
		Bundle bundle = FrameworkUtil.getBundle(ModelObjectFactory.class);
		if (bundle == null || !Platform.isRunning()) {
			return null;
		}
		return Platform.getStateLocation(bundle).append("custom.properties").toFile();
	}

	/** Radix id for numbers without their own: "dec" unless "default.radix" says otherwise. */
	public static String getDefaultRadixId() {
		return getCustomProperties().getProperty("default.radix", "dec");
	}

	public static int getDefaultRadix() {
		return radixOf(getDefaultRadixId());
	}

	/** The scientific format when the default radix is "sci", else null. */
	public static NumberFormat getDefaultNumberFormat() {
		return "sci".equals(getDefaultRadixId()) ? ModelTypeAttributes.getScientificFormat() : null;
	}

	/**
	 * The model objects of a viewer's selection: a repository folder stands for its package,
	 * other elements that are no model objects are left out.
	 */
	public IStructuredSelection createSelection(ISelection selection) {
		List<ModelObject> objects = new ArrayList<ModelObject>();
		if (selection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				if (o instanceof FileObject && ((FileObject) o).getPackage() != null) {
					o = ((FileObject) o).getPackage();
				}
				if (o instanceof ModelObject) {
					objects.add((ModelObject) o);
				}
			}
		}
		return new StructuredSelection(objects);
	}
}
