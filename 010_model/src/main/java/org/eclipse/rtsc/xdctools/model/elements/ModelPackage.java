package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		return (pkg == null || pkg.getRepository() == null) ? null : new File(pkg.getRepository());
	}

	/**
	 * The executables the package builds, as its package/package.bld.xml lists them
	 * (<code>&lt;executable name="app" cfgScript="/p/app.cfg"/&gt;</code>); read each time.
	 *
	 * @param refresh read the list again (it is always read)
	 */
	public List<ExecutableFile> getExecutableList(boolean refresh) {
		List<ExecutableFile> list = new ArrayList<ExecutableFile>();
		Pkg pkg = getSpecPkg();
		File bld = pkg == null ? null : new File(pkg.getBaseDir(), "package/package.bld.xml");
		if (bld == null || !bld.isFile()) {
			return list;
		}
		try {
			Matcher m = Pattern.compile("<executable\\s+name=\"([^\"]*)\"\\s+cfgScript=\"([^\"]*)\"")
					.matcher(Files.readString(bld.toPath()));
			while (m.find()) {
				list.add(new ExecutableFile(m.group(1),
						new File(m.group(2).replace("&quot;", "\"").replace("&amp;", "&"))));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + bld, e);
		}
		return list;
	}
}
