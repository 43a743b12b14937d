/*
 * Prepares a configuration editor for a project before the base editor starts. It resolves the
 * project's XDC properties and picks a property provider, then sets the model preferences (package
 * view and temporary config directory) and an executable update job that fit that provider.
 * Opening registers the editor with CCSChangeListener; dispose unregisters it and tells content
 * listeners the editor closed. Content listeners are notified when the model reports VALIDATE_END,
 * and the editor stays subscribed to model changes only while it has at least one listener.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import java.io.File;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.builddefinitions.xdc.properties.DefaultXDCPropertyProvider;
import org.eclipse.rtsc.builddefinitions.xdc.properties.IXDCPropertyProvider;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.exe.ConfiguroExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.exe.RTSCBuildExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.CCSProjectProperties;
import org.eclipse.rtsc.xdctools.ui.properties.CDTEnvVarPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCBuildPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

import xdc.services.global.XDCException;

/**
 * Editor for editing program configuration files in CCS Studio
 *
 */
@SuppressWarnings("restriction")
public class CCSConfigEditor extends ProgramConfigurationEditor
	implements IConfigEditorContentProvider, IPropertyChangeListener
{
	/**
	 * Provider chosen in init(IFile); its concrete type decides the temporary directory and which
	 * update job newExeUpdateJob creates.
	 */
	private IXDCPropertyProvider properties;
	/**
	 * Null until the first listener is added and reset to null when the last one is removed; this
	 * null state marks whether the editor is subscribed to the model.
	 */
	private HashSet<IConfigEditorContentChangedListener> contentChangedListeners;

	public CCSConfigEditor() {
	}

	/**
	 * init(IFile) runs before super.init and before registration with CCSChangeListener; its
	 * failures are only logged, so the editor opens anyway.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Error in initialization of CCSConfigEditor");

		IFileEditorInput fileInput = (IFileEditorInput)input;
		IFile file = fileInput.getFile();

		try{
			init(file);
		}catch (Exception e) {
			XDCLogger.LogException(e);
		}

		setPartName(file.getName());
		super.init(site, input, true);
		CCSChangeListener.getInstance().addEditor(this);
	}

	@Override
	public String getTitleToolTip()
	{
		// For two specific product IDs the tooltip is just the part name, which init sets to the
		// file name.
		String productId = Platform.getProduct().getId();
		if(productId.equals("com.ti.grace.product") ||
				productId.equals("com.ti.base.rcp.product")){
			return getPartName();
		}

		return super.getTitleToolTip();
	}

	@Override
	public void dispose()
	{	super.dispose();

		// After this, resource events in CCSChangeListener no longer find or close this editor.
		CCSChangeListener.getInstance().removeEditor(this);

		if (contentChangedListeners != null) {
			for (IConfigEditorContentChangedListener chl: contentChangedListeners) {
				chl.onEditorClosed();
			}

			contentChangedListeners.clear();
		}
	}

	public void init(IFile file) throws Exception {

		IProject project = file.getProject();
		if (project == null)
			throw new UnsupportedOperationException("Opening without a project is not supported");

		// A project without a location returns before any preferences, provider or update job are
		// set.
		if (project.getLocation() == null)
			return; /* Project has no location */

		XDCPropertiesManager propMgr = new XDCPropertiesManager();
		propMgr.init(project);

		setModelPreferences(new ModelPreferencesDelegate(propMgr.getRTSCProjectProperties()));
			/*
		 	 * Fall back to a build-model specific provider if only the default one is found
		 	 */
			properties = (IXDCPropertyProvider)Platform.getAdapterManager().loadAdapter(project, IXDCPropertyProvider.class.getName());
			// When the adapter yields only the default provider, a CDT environment-variable
			// provider is tried first and an RTSC build provider second; whichever applies is
			// initialized with the project.
			if (properties instanceof DefaultXDCPropertyProvider) {

				if (CDTEnvVarPropertyProvider.isApplicable(project)) {
					//support CDT project
					properties = new CDTEnvVarPropertyProvider();
					properties.init(project);
				} else if (RTSCBuildPropertyProvider.isApplicable(project)) {
					//support RTSC build project
					properties = new RTSCBuildPropertyProvider();
					properties.init(project);
				}
			}

			// Still the default provider means no supported build model: package view is turned
			// off and no temporary directory or job is set.
			if (properties instanceof DefaultXDCPropertyProvider) {
				/* This is the Default provider! Could not find any of the supported build models!
				 * Must not allow package view!
				 */
				modelPreferences.setPackageView(false);
				return;
			}

			if (CCSProjectProperties.getXdcToolsLocation(properties) == null) {
				throw new XDCException(
						"org.eclipse.rtsc.xdctools.INVALID_XDCTOOLS_LOCATION",
						"Invalid XDCtools location ");
			}

			/* Determine the temporary configuration directory */
			String tmpPath;
			// For RTSC build projects the temporary directory is the package root plus '/', shown
			// to the user. An unbuilt project opens only the source page, gets a warning marker,
			// and the Problems view is shown.
			if (properties instanceof RTSCBuildPropertyProvider) {
				//support RTSC build project
				@SuppressWarnings("unused")
				String xdcpath = CCSProjectProperties.getXdcPath(properties);
				File pkgRoot = ((RTSCBuildPropertyProvider) properties).getXDCEnvMak().getPkgRoot();
				StringBuilder sb = new StringBuilder(pkgRoot.getAbsolutePath());
				sb.append("/");
				String path = sb.toString();
				modelPreferences.setHideTempConfigDirLocation(false);
				boolean bBuilt = RTSCBuildPropertyProvider.isProjectBuilt(project);
				if(bBuilt == false) {
					createSourcePageOnly = true;

					/* Add Problem view marker as a warning */

					IMarker marker = project.createMarker("org.eclipse.rtsc.xdctools.model.configmarker");
					marker.setAttribute(IMarker.MESSAGE, "Need to build project before launching XGCONF");
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);

					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					window.getActivePage().showView("org.eclipse.ui.views.ProblemView");
				}
				tmpPath = path;
			}
			else {
				// Otherwise the temporary directory is <project location>/.config/, the same
				// directory CCSChangeListener deletes when properties change with no editor open.
				String xdcPath = CCSProjectProperties.getXdcPath(properties);
				StringBuilder sb = new StringBuilder(String.valueOf(project.getLocation()));
				sb.append("/.config/");
				String path = sb.toString();
				if(xdcPath != null){
					if(xdcPath != ""){
						StringBuilder sb1 = new StringBuilder(xdcPath);
						sb1.append(";");
						sb1.append(path);
						xdcPath = sb1.toString();
					}
					else{
						xdcPath = path;
					}
				}
				modelPreferences.setHideTempConfigDirLocation(true);
				tmpPath = path;
			}
			modelPreferences.setTempConfigDirLocation(tmpPath);

			// This sets a process-wide system property, so the most recently initialized editor's
			// directory is the one that stays.
			System.setProperty("user.dir", tmpPath);


			modelPreferences.setPackageView(true);
			// The job is created last because newExeUpdateJob reads the chosen provider and, for
			// Configuro, the temporary directory stored just above.
			setExeUpdateJob(newExeUpdateJob(file));
	}

	public IExeUpdateJob newExeUpdateJob(IFile file) {
		IExeUpdateJob exeUpdateJob;
		// Any provider other than RTSC build, including null, gets a ConfiguroExeUpdateJob on the
		// stored temporary directory.
		if(properties instanceof RTSCBuildPropertyProvider){
			exeUpdateJob = new RTSCBuildExeUpdateJob(file, (RTSCBuildPropertyProvider)properties);
		}
		else{
			String locationTempConfigDir = modelPreferences.getTempConfigDirLocation();
			exeUpdateJob = new ConfiguroExeUpdateJob(file, locationTempConfigDir);
		}
		return exeUpdateJob;
	}

	public void addContentChangedListener(IConfigEditorContentChangedListener chl) {
		// The model subscription is made only when the set is created; a new listener gets an
		// immediate event if a model already exists.
		if (contentChangedListeners == null) {
			contentChangedListeners = new HashSet<IConfigEditorContentChangedListener>();
			if (getModel() != null)
				getModel().addPropertyChangeListener(this);
		}

		contentChangedListeners.add(chl);
		if (model != null)
			chl.onContentChanged(new ConfigEditorContentChangedEvent(model));
	}

	public void removeContentChangedListener( IConfigEditorContentChangedListener chl) {
		if (contentChangedListeners != null) {
			contentChangedListeners.remove(chl);

			// Removing the last listener drops the set and unsubscribes from the model.
			if (contentChangedListeners.isEmpty()) {
				contentChangedListeners = null;
				if (getModel() != null)
					getModel().removePropertyChangeListener(this);
			}
		}
	}

	private void fireContentChangedEvent() {
		// One event is built lazily and shared by all listeners; none is built when there are no
		// listeners.
		ConfigEditorContentChangedEvent evt = null;

		if (contentChangedListeners != null) {
			for (IConfigEditorContentChangedListener chl: contentChangedListeners) {
				if (evt == null)
					evt = new ConfigEditorContentChangedEvent(getModel());
				chl.onContentChanged(evt);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{	try{

		// Only VALIDATE_END triggers notification; exceptions thrown by listeners are swallowed so
		// that the model's own notification continues.
		if (evt.getProperty().equals("VALIDATE_END"))
			fireContentChangedEvent();

		}
		catch (Exception e) {
		}
	}
}
