package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;
import java.util.Properties;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A package: its units are its children.
 */
public class ModelPackage extends ModelObject {

	public ModelPackage(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
		imageKey = "image.package";
	}

	public ModelPackage(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
		imageKey = "image.package";
	}

	@Override
	protected void setCode() {
		code = "P";
	}

	@Override
	public int getChildLevel() {
		return LEVEL_PKG;
	}

	@Override
	public boolean isPackage() {
		return true;
	}

	/** The custom properties of the package's objects (radix of numbers …). */
	@Override
	public Properties getCustomProperties() {
		return ModelObjectFactory.getCustomProperties();
	}

	/** The repository (package path folder) that holds the package, or null. */
	public File getRepository() {
		Pkg pkg = getSpecPkg();
		return (pkg == null) ? null : pkg.getRepository();
	}
}
