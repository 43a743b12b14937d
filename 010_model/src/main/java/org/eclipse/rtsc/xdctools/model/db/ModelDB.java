package org.eclipse.rtsc.xdctools.model.db;

import java.io.File;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

/**
 * The spec database a model is built from: a spec session over the package path (the XDC path
 * followed by the "packages" folders of the XDC root and the product's XDC root), and lookups of
 * packages, units and declarations by qualified name.
 */
public class ModelDB {

	private String xdcpath = null;
	private String xdcroot = null;
	private String productXdcroot = null;
	private BrowserSession session = null;

	public ModelDB() {
	}

	/** @param xdcpath repository folders separated by ';' */
	public ModelDB(String xdcpath) {
		this.xdcpath = xdcpath;
	}

	public void setXdcpath(String xdcpath) {
		this.xdcpath = xdcpath;
		reset();
	}

	public void setXdcroot(String xdcroot) {
		this.xdcroot = xdcroot;
		reset();
	}

	public String getXdcroot() {
		return xdcroot;
	}

	public void setProductXdcroot(String productXdcroot) {
		this.productXdcroot = productXdcroot;
		reset();
	}

	/** Drops the session: the specs are read again on the next lookup. */
	public synchronized void reset() {
		session = null;
	}

	/** The package path: the XDC path, then the packages of the XDC roots. */
	public String getPackagePath() {
		StringBuilder sb = new StringBuilder();
		if (xdcpath != null) {
			sb.append(xdcpath);
		}
		for (String root : new String[] { xdcroot, productXdcroot }) {
			if (root != null && root.length() > 0) {
				sb.append(';').append(new File(root, "packages").getPath());
			}
		}
		return sb.toString();
	}

	public synchronized BrowserSession getSpecSession() {
		if (session == null) {
			session = new BrowserSession(getPackagePath());
		}
		return session;
	}

	/** Package folder → package name, for every package in the repositories of the path. */
	public Map<String, String> getSpecDirectoryMap() {
		Map<String, String> map = new TreeMap<String, String>();
		for (File repo : getSpecSession().getPackagePath()) {
			addPackages(repo, "", map);
		}
		return map;
	}

	private static void addPackages(File dir, String name, Map<String, String> map) {
		if (name.length() > 0 && new File(dir, BrowserSession.SPEC_FILE).isFile()) {
			map.put(dir.getPath(), name);
		}
		File[] subs = dir.listFiles(File::isDirectory);
		if (subs != null) {
			for (File sub : subs) {
				addPackages(sub, name.length() == 0 ? sub.getName() : name + "." + sub.getName(), map);
			}
		}
	}

	/** Finds files along the package path. */
	public class Env {
		/** The path of the first file of this relative path in a repository of the path, or null. */
		public String search(String path) {
			for (File repo : getSpecSession().getPackagePath()) {
				File f = new File(repo, path);
				if (f.exists()) {
					return f.getPath();
				}
			}
			return null;
		}
	}

	public Env getEnv() {
		return new Env();
	}

	/** "a.b.Mod" → "a.b". */
	public static String getPackageName(String qualName) {
		int dot = qualName.lastIndexOf('.');
		return dot < 0 ? "" : qualName.substring(0, dot);
	}

	/** "a.b.Mod" → "Mod". */
	public static String getModuleName(String qualName) {
		return qualName.substring(qualName.lastIndexOf('.') + 1);
	}

	/** The node of this name in the list, or null. */
	@SuppressWarnings("rawtypes")
	public static Node find(List list, String name) {
		if (list != null && name != null) {
			for (Object o : list) {
				if (o instanceof Node && name.equals(((Node) o).getName())) {
					return (Node) o;
				}
			}
		}
		return null;
	}

	public Pkg findPkg(String name) {
		return getSpecSession().findPkg(name);
	}

	/** The package of this name, else the unit of this name, else null. */
	public Node findPkgOrUnit(String name) {
		if (name == null) {
			return null;
		}
		Node node = findPkg(name);
		if (node == null) {
			node = getSpecSession().loadUnit(name);
		}
		return node;
	}

	/** The unit (module or interface) "pkg.Mod"; an instance name "pkg.Mod#1" gives its module. */
	public Node findModSpec(String name) {
		if (name == null) {
			return null;
		}
		int hash = name.indexOf('#');
		if (hash >= 0) {
			name = name.substring(0, hash);
			if (name.endsWith(".Instance")) {
				name = getPackageName(name);
			}
		}
		return getSpecSession().loadUnit(name);
	}

	/** The struct of a type name "pkg.Mod:Struct" (or "pkg.Mod.Struct"), or null. */
	public Decl.Struct findSpecObj(String typeName) {
		if (typeName == null) {
			return null;
		}
		String unitName;
		String local;
		int colon = typeName.indexOf(':');
		if (colon >= 0) {
			unitName = typeName.substring(0, colon);
			local = typeName.substring(colon + 1);
		} else {
			unitName = getPackageName(typeName);
			local = getModuleName(typeName);
		}
		Unit unit = getSpecSession().loadUnit(unitName);
		Node n = unit == null ? null : find(unit.getDecls(), local);
		return n instanceof Decl.Struct ? (Decl.Struct) n : null;
	}

	/** True if the module (or interface) inherits the interface, directly or through others. */
	public boolean implementsInterface(String modName, String interfaceName) {
		Unit unit = modName == null ? null : getSpecSession().loadUnit(modName);
		while (unit != null) {
			if (unit.getQualName().equals(interfaceName)) {
				return true;
			}
			String sup = unit.getInherits();
			unit = sup == null ? null : getSpecSession().loadUnit(sup);
		}
		return false;
	}
}
