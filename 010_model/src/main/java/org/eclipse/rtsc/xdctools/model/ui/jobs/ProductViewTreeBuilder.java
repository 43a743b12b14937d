package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelFolder;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Decl;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

/**
 * Builds the product view: one descriptor per product view module (the product, its packages
 * and their modules, the product's home module and the products it links to), kept in the
 * product view cache of the temp config dir while the package path stays the same. Each product
 * becomes a product view repository of the model and a folder under the root.
 * A product is the repository of its product view module; the module's configs "homeModule"
 * (String) and "linksToArray" (String[], other product view modules) give its home page and
 * links; a product linked to by another takes that product's home module.
 */
public class ProductViewTreeBuilder extends Job {
	private AbstractViewJob viewJob;
	private Model model;
	private List<String> modules;
	private ModelObjectRoot root;
	private RTSCProjectProperties props;
	private String tempDir;

	public ProductViewTreeBuilder(AbstractViewJob viewJob, Model model, List<String> modules, ModelObjectRoot root,
			RTSCProjectProperties props, String tempDir) {
		super("Building the Product View");
		this.viewJob = viewJob;
		this.model = model;
		this.modules = modules;
		this.root = root;
		this.props = props;
		this.tempDir = tempDir;
		if (viewJob != null) {
			addJobChangeListener(viewJob);
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// the model's listeners update pages: its changes are made in the display thread
		final ModelObjectFactory factory = root.getFactory();
		factory.asyncExec(new Runnable() {
			public void run() {
				model.setComputingProductView(true);
			}
		});
		List<ProductDescriptor> descs = new ArrayList<ProductDescriptor>();
		final BrowserSession session = model.getModelDB().getSpecSession();
		try {
			String xdcPath = props.getXdcPath() == null ? "" : props.getXdcPath();
			ProductViewCache cache = new ProductViewCache(tempDir);
			descs = cache.read();
			if (!cache.validate(xdcPath, modules)) {
				descs = describe(session);
				cache.write(xdcPath, descs);
			}
		} catch (Exception e) {
			XDCLogger.LogException(e);
		}
		final List<ProductDescriptor> products = descs;
		factory.asyncExec(new Runnable() {
			public void run() {
				try {
					model.clearProductViewRepositories();
					model.clearProductViewModulesList();
					for (ProductDescriptor d : products) {
						Pkg pkg = productPackage(session, d.getModuleName());
						if (!modules.contains(d.getModuleName()) || pkg == null) {
							continue;
						}
						model.addProductViewModule(d.getModuleName());
						model.addProductViewRepository(new ProductViewRepository(productId(d.getModuleName()),
								new ProductViewRepository.RepositoryElement(new File(pkg.getRepository()).getCanonicalPath()), d));
						root.addChild(createNode(factory, session, d, root));
					}
				} catch (Exception e) {
					XDCLogger.LogException(e);
				} finally {
					model.setComputingProductView(false);
				}
			}
		});
		return Status.OK_STATUS;
	}

	/** A module leaf, or a folder of the descriptor's children. */
	private ModelObject createNode(ModelObjectFactory factory, BrowserSession session, ProductDescriptor d,
			ModelObject parent) {
		if (d.getProdDescArray().isEmpty() && d.getModuleName() != null) {
			Unit unit = session.loadUnit(d.getModuleName());
			if (unit != null) {
				return factory.createModelObject((Pkg) unit.getParent(), unit, parent, ModelObject.LEVEL_UNIT);
			}
		}
		ModelFolder folder = factory.createFolder(d.getElementName());
		for (ProductDescriptor child : d.getProdDescArray()) {
			folder.addChild(createNode(factory, session, child, folder));
		}
		return folder;
	}

	private List<ProductDescriptor> describe(BrowserSession session) throws IOException {
		HomePageGraph graph = new HomePageGraph();
		List<Set<String>> links = new ArrayList<Set<String>>();
		for (String module : modules) {
			Unit unit = session.loadUnit(module);
			graph.setHomeModule(module, configValue(unit, "homeModule"));
			Set<String> l = new LinkedHashSet<String>();
			String array = configValue(unit, "linksToArray");
			if (array != null) {
				for (String s : array.replaceAll("^\\s*\\[|\\]\\s*$", "").split(",")) {
					if (s.trim().length() > 0) {
						l.add(unquote(s.trim()));
					}
				}
			}
			graph.setProductLinks(module, l);
			links.add(l);
		}
		Map<String, String> packages = model.getModelDB().getSpecDirectoryMap();
		List<ProductDescriptor> descs = new ArrayList<ProductDescriptor>();
		for (int i = 0; i < modules.size(); i++) {
			String module = modules.get(i);
			Pkg pkg = productPackage(session, module);
			if (pkg == null) {
				continue;
			}
			String home = graph.getHomeModule(module);
			ProductDescriptor product = new ProductDescriptor(productId(module), module, home);
			product.getLinksToArray().addAll(links.get(i));
			String repo = new File(pkg.getRepository()).getCanonicalPath() + File.separator;
			for (Map.Entry<String, String> e : packages.entrySet()) {
				if (!new File(e.getKey()).getCanonicalPath().startsWith(repo)) {
					continue;
				}
				Pkg p = session.findPkg(e.getValue());
				if (p == null) {
					continue;
				}
				ProductDescriptor pd = new ProductDescriptor(e.getValue(), null, home);
				for (Unit u : p.getUnits()) {
					if (u.isMod() && !u.getQualName().equals(module)) {
						pd.getProdDescArray().add(new ProductDescriptor(u.getName(), u.getQualName(), home));
					}
				}
				if (!pd.getProdDescArray().isEmpty()) {
					product.getProdDescArray().add(pd);
				}
			}
			descs.add(product);
		}
		return descs;
	}

	/** The package of a product view module (of the module, else of its package name). */
	private static Pkg productPackage(BrowserSession session, String module) {
		Unit unit = session.loadUnit(module);
		return (unit != null) ? (Pkg) unit.getParent() : session.findPkg(ModelDB.getPackageName(module));
	}

	/** The plug-in whose product view module this is, else the module. */
	private String productId(String module) {
		for (Map.Entry<String, String> e : props.getPluginName2ProductViewModuleMap().entrySet()) {
			if (module.equals(e.getValue())) {
				return e.getKey();
			}
		}
		return module;
	}

	/** The initial value of a config of the unit, quotes removed, or null. */
	private static String configValue(Unit unit, String name) {
		if (unit != null) {
			for (Decl.Config c : unit.getConfigs()) {
				if (c.getName().equals(name) && c.getInit() != null) {
					String v = unquote(c.getInit().trim());
					return v.length() > 0 ? v : null;
				}
			}
		}
		return null;
	}

	private static String unquote(String s) {
		return s.matches("^([\"']).*\\1$") ? s.substring(1, s.length() - 1) : s;
	}
}
