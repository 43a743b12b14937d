/*
 * Re-initializes a project's XDC properties when workspace or preference changes leave them out of
 * step with the project's XDC property provider. One shared instance keeps a static list of open
 * CCSConfigEditor objects, which editors add and remove themselves from. On each resource event,
 * checkForCdtBuildChange walks the delta and records a project in the shared project field.
 * resourceChanged then compares platform, target, XDC path and XDC root between the stored
 * properties and the provider. When any of them differ, it re-runs XDCPropertiesManager.init and
 * either restarts the editor's Configuro update job or deletes the project's temporary .config
 * directory.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.builddefinitions.xdc.properties.IXDCPropertyProvider;
import org.eclipse.rtsc.xdctools.adapter.wrapper.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.adapter.wrapper.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.exe.ConfiguroExeUpdateJob;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.CCSProjectProperties;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager;
import org.eclipse.ui.PlatformUI;

public class CCSChangeListener implements IResourceChangeListener,
		IPropertyChangeListener {

	/**
	 * Written by checkForCdtBuildChange and kept across events; the end of resourceChanged reads
	 * it again to decide whether to close that project's editors.
	 */
	private IProject project = null;

	private static CCSChangeListener instance = new CCSChangeListener();

	private static final String CDTBUILD = "cdtbuild";

	private static final String XDCPATH_SEPARATOR = ";";

	/**
	 * Static, so it is shared by all users of the listener; CCSConfigEditor.init adds to it and
	 * dispose removes from it, and entries stay in insertion order.
	 */
	private static ArrayList<CCSConfigEditor> editorList = new ArrayList<CCSConfigEditor>();

	public static CCSChangeListener getInstance() {
		return instance;
	}

	/**
	 * Depth-first search for a resource whose full path contains cdtbuild anywhere, e.g.
	 * /P/.cdtbuild. A match returns true only if its project has a location and the XDC nature. A
	 * false result lets the caller go on to later siblings, which may overwrite project again. It
	 * is synchronized because it writes the shared field.
	 */
	private synchronized boolean checkForCdtBuildChange(IResourceDelta delta)
			throws Exception {
		try {

			if (delta.getResource().getFullPath().toString()
					.contains(CDTBUILD)) {
				project = delta.getResource().getProject();
				return (project != null) && (project.getLocation() != null)
						&& project.getDescription()
								.hasNature("org.eclipse.rtsc.xdctools.buildDefinitions.XDC.xdcNature");
			}
			IResourceDelta[] iResourceDeltaAffectedChildren = delta
					.getAffectedChildren();

			if (iResourceDeltaAffectedChildren == null)
				return false;

			for (int i = 0; i < iResourceDeltaAffectedChildren.length; i++)
				if (checkForCdtBuildChange(iResourceDeltaAffectedChildren[i]))
					return true;

			return false;

		} catch (CoreException e) {
			// Status PROJECT_NOT_OPEN is mapped to false; any other CoreException is rethrown as a plain
			// Exception carrying only its message, which resourceChanged then logs.
			if (e.getStatus().getCode() == IResourceStatus.PROJECT_NOT_OPEN)
				return false;
			else
				throw new Exception(e.getMessage());
		}
	}

	public void addEditor(CCSConfigEditor editor) {
		synchronized (editorList) {
			editorList.add(editor);
		}
	}

	/**
	 * Removes the first element equal to editor and does nothing if it is absent.
	 */
	public void removeEditor(CCSConfigEditor editor) {
		synchronized (editorList) {
			editorList.remove(editor);
		}
	}

	public void resourceChanged(final IResourceChangeEvent event) {

		/* Only listen if an XDCtools installation location is available */
		if (XDCToolDiscoveryManager.INSTANCE.getXdcPropertyProviderDelegate() != null
				&& XDCToolDiscoveryManager.INSTANCE
						.getXdcPropertyProviderDelegate().getXDCToolLocation() != null) {

			try {

				// When a cdtbuild file of an XDC-nature project changed, properties are
				// re-initialized up front, before the comparison below runs.
				if (checkForCdtBuildChange(event.getDelta())) {
					if (project != null) {
						XDCPropertiesManager propMgr = new XDCPropertiesManager();
						propMgr.init(project);
					} else
						return;
				}
				// This local shadows the field: it is the first project found in the delta and may
				// differ from the one recorded by checkForCdtBuildChange.
				final IProject project = getProjectFromDelta(event.getDelta());
				if ((project == null) || !project.exists() || !project.isOpen())
					return;

				// could be that no editor exists, so preserve any properties
				// under the handle
				CCSConfigEditor ed2reinit = findEditor(project);

				RTSCProjectProperties rtscProjectProperties = null;
				// Session properties keyed by the RTSCProjectProperties canonical class name, with
				// no qualifier, are used first; the editor's own properties are the fallback when
				// nothing of that type is stored.
				Object hdl = project.getSessionProperty(new QualifiedName(null,
						RTSCProjectProperties.class.getCanonicalName()));

				if (hdl instanceof RTSCProjectProperties) {
					rtscProjectProperties = (RTSCProjectProperties) hdl;
				}

				if ((rtscProjectProperties == null) && (ed2reinit != null)) {
					rtscProjectProperties = ed2reinit
							.getRTSCProjectProperties();
				}

				if ((project != null) && (rtscProjectProperties != null)) {
					boolean bReInitializeProps = false;

					// With no adapter for the project, all comparisons are skipped and nothing is
					// re-initialized.
					IXDCPropertyProvider xdcPathProvider = (IXDCPropertyProvider) Platform
							.getAdapterManager().loadAdapter(project,
									IXDCPropertyProvider.class.getName());
					if (xdcPathProvider != null) {
						String strPlatform = CCSProjectProperties
								.getPlatform(xdcPathProvider);
						String strPlatformCurr = rtscProjectProperties
								.getPlatform();
						// Platform and target trigger re-initialization only when the provider
						// reports a non-empty value that differs from the stored one; a null or
						// empty provider value never does.
						if (strPlatform != null
								&& strPlatform.length() != 0
								&& (!strPlatform.equals(strPlatformCurr))) {
							bReInitializeProps = true;
						}

						String strTarget = CCSProjectProperties
								.getTarget(xdcPathProvider);
						String strTargetCurr = rtscProjectProperties
								.getTarget();
						if (strTarget != null && strTarget.length() != 0
								&& (!strTarget.equals(strTargetCurr))) {
							bReInitializeProps = true;
						}

						String propXdcPath = rtscProjectProperties.getXdcPath();
						String[] canonicalPropXdcPath_ = null;
						// The stored path is split on ';' and canonicalized, then entries starting
						// or ending with .config are dropped, e.g. /proj/.config/ becomes
						// /proj/.config and is removed.
						if (propXdcPath != null) {
							// filter out *.config paths
							String[] propsXdcPath = propXdcPath
									.split(XDCPATH_SEPARATOR);

							canonicalPropXdcPath_ = filterString(convertToCanonical(propsXdcPath),
									".config");
						}

						IPath[] providerXdcPath = xdcPathProvider
								.getXDCPath().toArray(new IPath[0]);
						// One extra slot holds <xdctools>/packages, so two provider entries give a
						// three-element array to compare against the stored path.
						String[] canonicalXdcPath = new String[providerXdcPath.length + 1];

						String xdcToolsOSLocation = xdcPathProvider
								.getXDCToolLocation().toOSString();
						String defaultXdcPath = convertToCanonical(xdcToolsOSLocation
								+ "/packages");

						for (int i = 0; i < providerXdcPath.length; i++) {
							canonicalXdcPath[i] = providerXdcPath[i]
									.toOSString();
						}
						canonicalXdcPath[providerXdcPath.length] = defaultXdcPath;

						canonicalXdcPath = convertToCanonical(canonicalXdcPath);

						// The path sets count as different only if their lengths differ or some
						// provider entry is missing from the stored ones; order is ignored, and a
						// null stored path never counts as different.
						boolean bComparison = true;
						boolean exclude = false;
						// For two specific product IDs the path comparison is skipped, so only
						// platform, target and root can trigger re-initialization.
						String productId = Platform.getProduct().getId();
						if(productId.equals("com.ti.grace.product") ||
								productId.equals("com.ti.base.rcp.product")) {
							exclude = true;
						}

						// Grace products skip the XDC path comparison
						if (canonicalPropXdcPath_ != null
								&& !compare(canonicalXdcPath,
										canonicalPropXdcPath_) && !exclude) {
							bComparison = false;
						}

						if (bComparison == false) {
							bReInitializeProps = true;
						}

						/**
						 * Check if xdc.root is the same as the xdctools
						 * location
						 */
						String xdcToolsLocation = convertToCanonical(xdcPathProvider
								.getXDCToolLocation().toString());
						// Both roots are canonicalized, so a trailing separator or '..' in either
						// string does not cause a mismatch.
						String propXdcToolsLocation = convertToCanonical(rtscProjectProperties
								.getXdcRoot());
						if (!xdcToolsLocation.equals(propXdcToolsLocation)) {
							bReInitializeProps = true;
						}

						if (bReInitializeProps) {
							// If we reach this point we need to re-initialize
							// the properties, since they differ from those of
							// the provider.
							XDCPropertiesManager propMgr = new XDCPropertiesManager();
							// Properties are re-initialized first; after that, only a
							// ConfiguroExeUpdateJob is marked out of date and restarted, and other
							// job types are left alone.
							propMgr.init(project);
							if (ed2reinit != null) {
								IExeUpdateJob job = ed2reinit.getExeUpdateJob();
								if (job instanceof ConfiguroExeUpdateJob) {
									ConfiguroExeUpdateJob cjob = (ConfiguroExeUpdateJob) job;
									cjob.markOutOfDate();
									ed2reinit.startExeUpdateJob();
								}
							} else {
								/*
								 * Remove the temporary .config directory
								 */
								final String temporaryConfigDirPath = project
										.getLocation() + "/.config/";
								// With no open editor, the project's <location>/.config/ directory
								// is removed recursively and the result is ignored.
								deleteDirectory(new File(temporaryConfigDirPath));
							}
						}
					}
				}
				/**
				 * If the project no longer has a location, close its editors
				 */
				if (this.project != null && this.project.getLocation() == null) {
					// Resource events may arrive off the UI thread, so each matching editor is
					// closed through the display's asyncExec.
					ArrayList<CCSConfigEditor> editors;
					synchronized (editorList) {
						editors = new ArrayList<CCSConfigEditor>(editorList);
					}
					for (final CCSConfigEditor ed : editors) {
						if (ed.getProject().equals(this.project)) {
							PlatformUI.getWorkbench().getDisplay()
									.asyncExec(new Runnable() {
										public void run() {
											ed.close(true);
										}
									});
						}
					}
					return;
				}
			} catch (Exception e) {
				// Any failure, including a rethrown CoreException, is logged and the rest of the
				// event is dropped.
				XDCLogger.LogException(e);
			}
		}

	}

	/**
	 * The root delta's resource is the workspace root, whose getProject() is null, so the search
	 * descends; for a delta spanning several projects, the first child with a project wins.
	 */
	private IProject getProjectFromDelta(IResourceDelta delta) {
		if (delta.getResource() != null
				&& delta.getResource().getProject() != null)
			return delta.getResource().getProject();
		for (IResourceDelta iResourceDelta : delta.getAffectedChildren()) {
			IProject proj = getProjectFromDelta(iResourceDelta);
			if (proj != null) {
				return proj;
			} else
				continue;
		}
		return null;
	}

	/**
	 * Filter the paths and remove entries which end with %suffix% or start with
	 * %suffix%
	 */
	private String[] filterString(String[] paths, String suffix) {
		// Entries that start or end with suffix are dropped; e.g. with .config, /p/.config and
		// .config/x are removed while /p/pkgs is kept.
		ArrayList<String> listPaths = new ArrayList<String>();

		for (String s : paths) {
			if (s.endsWith(suffix)) {
			} else if (s.startsWith(suffix)) {
			} else {
				listPaths.add(s);
			}
		}

		return listPaths.toArray(new String[] {});
	}

	/**
	 * Convert all paths to the canonical path.
	 */
	private String[] convertToCanonical(String[] paths) throws IOException {
		ArrayList<String> canonicalPaths = new ArrayList<String>();
		for (String path : paths) {
			canonicalPaths.add(convertToCanonical(path));
		}
		return canonicalPaths.toArray(new String[] {});
	}

	/**
	 * Convert the path to the canonical path.
	 */
	private String convertToCanonical(String path) throws IOException {
		// Canonical form is absolute with '.', '..' and symbolic links resolved, which is what
		// lets path strings from different sources be compared with equals.
		return new File(path).getCanonicalPath();
	}

	/**
	 * Delete the directory.
	 */
	private boolean deleteDirectory(File path) {
		// Children go first because File.delete fails on a non-empty directory; a missing path
		// just yields false from the final delete.
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Find the editor which is associated with the given project.
	 */
	private CCSConfigEditor findEditor(IProject proj) {
		// Returns the first registered editor whose project equals proj; editors without a project
		// are skipped, and a null proj matches nothing.
		synchronized (editorList) {
			for (CCSConfigEditor ed : editorList) {
				IProject prj = ed.getProject();
				if (prj != null) {
					if (prj.equals(proj)) {
						return ed;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Compare the paths with those of the array, ensuring that they represent
	 * the same set of paths.
	 */
	private boolean compare(String[] paths, String[] with) {
		// Each entry of paths must occur in with and the lengths must match; repeats are not
		// counted, so {a,a} against {a,b} returns true.
		boolean bFound = false;
		if (paths.length != with.length)
			return false;

		for (String s : paths) {
			bFound = false;
			for (String s1 : with) {
				if (s.equals(s1))
					bFound = true;
			}
			if (!bFound)
				return false;
		}
		return true;
	}

	/**
	 * Listen for preference changes. For example, the XDCPath preferences may
	 * change, or the location changes.
	 * 
	 * Will need to reinitialize the XDC Properties.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		try {
			// Only property names containing XDC are handled; init is called with a null project,
			// and only when a tool location is set in the preferences.
			if (!event.getProperty().contains("XDC"))
				return;
			if (RTSCPreferenceProvider.INSTANCE.getXDCToolLocation() != null) {
				XDCPropertiesManager propMgr = new XDCPropertiesManager();
				propMgr.init(null);
			}
		} catch (Exception e) {
			XDCLogger.LogException(e);
		}
	}
}
