/*
 * Builds project templates for installed RTSC products that have no template group of their own.
 * getTemplates finds the RTSC server and the highest available XDC tool, then gathers one product
 * descriptor per product type, leaving out the XDC and DSP/BIOS types. For each gathered product
 * it asks the server for application and configuration template infos. createAppTemplates and
 * createCfgTemplates turn these into RTSCProjectTemplate objects, and both rely on createTemplate
 * for the shared setup. A missing server or XDC tool makes the whole call return null instead of
 * an empty set.
 */
package org.eclipse.rtsc.project.templates.legacy;

import com.ti.common.core.CommonCorePlugin;
import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.core.CommonProjectCorePlugin;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.project.core.templates.RTSCProjectTemplate;
import org.eclipse.rtsc.xdctools.buildDefinitions.DSPBIOS.tools.DSPBIOSToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCApplicationTemplateInfo;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCConfigurationTemplateInfo;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCoreConstants;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCorePlugin;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCServer;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductType;

public class LegacyRTSCProjectTemplateProvider implements
		IProjectTemplateProvider {

	@Override
	public Set<ProjectTemplate> getTemplates(ProjectAttributes projectAttributes) {

		// Without a server no template infos can be fetched, so the method returns null rather
		// than an empty set.
		RTSCServer rtscServer = RTSCManagedBuildCorePlugin.getDefault().getRTSCServer();
		if (rtscServer == null)
			return null;
		
		//search for xdc location
		RTSCProductDescriptor xdc = null;
		RTSCProductDescriptor defaultXdcTool = null;
		// Only the tool matching the highest available version is used, and its location is passed
		// to every server query below.
		Version defaultVersion = XDCToolDiscoveryManager.getHighestAvailableToolVersion();
		defaultXdcTool = XDCToolDiscoveryManager.getTool(defaultVersion);
		// A null tool means no XDC installation was found for that version, which again yields
		// null.
		if (defaultXdcTool == null) {
			return null;
		}
		xdc = defaultXdcTool;
		
		//search for other products...
		Set<RTSCProductDescriptor> rtscModules =  new LinkedHashSet<RTSCProductDescriptor>();
		// The LinkedHashSet filled from this loop keeps the order of discovery and holds each
		// descriptor only once.
		Set<RTSCProductType> productTypes = 
			RTSCProductDiscoveryManager.INSTANCE.getProductTypes();
		//ti.bios, ti.ipc,...
		for (RTSCProductType productType : productTypes) {
			//filter out DSP/BIOS and XDC
			if (productType == XDCToolDiscoveryManager.XDC_PRODUCT_TYPE || productType == DSPBIOSToolDiscoveryManager.DSPBIOS_PRODUCT_TYPE) {
				continue;
			}
			List<Version> versions = RTSCProductDiscoveryManager.INSTANCE.getProductVersions(productType);
			// A product type with no versions contributes nothing.
			if (!versions.isEmpty()) {
				// The first element of the list is taken as returned, with no sorting done here.
				Version version = versions.get(0);//first listed version
				rtscModules.add(RTSCProductDiscoveryManager.INSTANCE.getProduct(productType,version));
			}
		}
		
		//project templates
		Set<ProjectTemplate> projectTemplates = new HashSet<ProjectTemplate>();
		
		for (final RTSCProductDescriptor rpd : rtscModules ) {
			//if not legacy filter out
			if (!CommonProjectCorePlugin.getDefault().findProjectTemplateGroupsWithProperty("productType", rpd.getDefinition().getType().getId()).isEmpty()) {
				continue;
			}
			
			
			// The type name becomes both the group the templates join and a prefix of their first
			// constructor argument.
			String product = rpd.getDefinition().getType().getName();
			
			
			
			//application
			List<IRTSCApplicationTemplateInfo> applicationTemplates = 
				rtscServer.getApplicationTemplates(xdc.getLocation(), rpd.getLocation());
			final List<ProjectTemplate> appProjectTemplates = 
				new ArrayList<ProjectTemplate>(createAppTemplates(product,applicationTemplates));
			
			// Application and configuration templates from every product are pooled into one
			// HashSet.
			projectTemplates.addAll(appProjectTemplates);
			
			//configurations
			List<IRTSCConfigurationTemplateInfo> configTemplateInfos = 
				rtscServer.getConfigurationTemplates(xdc.getLocation(),rpd.getLocation());
			final List<ProjectTemplate> configProjectTemplates = new ArrayList<ProjectTemplate>(createCfgTemplates(product, configTemplateInfos));
			
			projectTemplates.addAll(configProjectTemplates);
		}
		
		return projectTemplates;
	}

	/**
	 * Creates configuration project templates for the given product.
	 */
	private Set<RTSCProjectTemplate> createCfgTemplates(
						final String productName,
						List<IRTSCConfigurationTemplateInfo> templateInfos) {
		Set<RTSCProjectTemplate> projectTemplates = new HashSet<RTSCProjectTemplate>();
		
		// A null or empty info list gives an empty set, so the caller can add it without checks.
		if (templateInfos == null || templateInfos.isEmpty())
			return projectTemplates;
		
		for (IRTSCConfigurationTemplateInfo cti : templateInfos) {
			RTSCProjectTemplate rpt = 
				createTemplate(cti,RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_CONFIGURATION, productName);
			//set runtime support lib to empty as there's no linkage
			rpt.setRuntimeSupportLibrary(Path.EMPTY);
			// The runtime support library is left empty just above because a configuration output
			// is not linked.
			projectTemplates.add(rpt);
		}
		return projectTemplates;
		
	}
	
	/**
	 * Creates application project templates for the given product.
	 */
	private Set<RTSCProjectTemplate> createAppTemplates(
		final String productName,
		List<IRTSCApplicationTemplateInfo> templateInfos) {
		Set<RTSCProjectTemplate> projectTemplates = new HashSet<RTSCProjectTemplate>();
		
		if (templateInfos == null || templateInfos.isEmpty())
			return projectTemplates;
		
		for (IRTSCApplicationTemplateInfo cti : templateInfos) {
			RTSCProjectTemplate rpt = 
				createTemplate(cti,RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_APPLICATION,productName);
			// Application templates are marked as not hybrid.
			rpt.setIsHybrid(Boolean.FALSE);
			
			//add source files
			List<IPath> sourceFilePaths = cti.getSourceFilePaths();
			// A null source list is tolerated, and then only the configuration files from
			// createTemplate are added.
			if (sourceFilePaths != null) {
				for (IPath filePath : sourceFilePaths) {
					// Source files are added with the script flag false, unlike the additional
					// configuration files checked in createTemplate.
					rpt.addFile(new IProjectTemplate.FileData(filePath, null, false, false));
				}
			}
			
			projectTemplates.add(rpt);
		}
		return projectTemplates;
		
	}
	
	/**
	 * Creates a project template from the given template info.
	 */
	private RTSCProjectTemplate createTemplate(
						final IRTSCConfigurationTemplateInfo cti,
						OutputType outputType,
						final String productName) {
		//create template
		RTSCProjectTemplate projectTemplate = new RTSCProjectTemplate(productName + cti.getTitle(),cti.getTitle(), outputType);
		
		// The template built above joins product name and title with no separator, so product
		// "IPC" and title "Empty" give "IPCEmpty" as its first argument.
		projectTemplate.setDescription(cti.getDescription());
		
		//config file
		IProjectTemplate.FileData cdf = new IProjectTemplate.FileData(cti.getConfigurationFilePath(), null, false, false);
		// The main configuration file is always added first and never flagged as a script.
		projectTemplate.addFile(cdf);
		
		//linker-cmd default none...
		projectTemplate.setLinkerCommandFile(Path.EMPTY);
		
		//add to group
		projectTemplate.addToGroup(productName);
		
		//additional configuration files
		List<IPath> acfs = cti.getAdditionalConfigurationFilePaths();
		if (acfs != null) {
			for(IPath acf :acfs) {
				boolean script = false;
				// Only the file's last path segment is tested against the configuro script content
				// type, and a match sets the script flag on that file's entry.
				if (CommonCorePlugin.isFileOfContentType(acf.lastSegment(), "org.eclipse.rtsc.xdctools.managedbuild.core.configuroScriptFile")) {
					script = true;
				}
				cdf = new IProjectTemplate.FileData(acf, null, script, false);
				projectTemplate.addFile(cdf);
			}
		}
		
		// The returned template has its group, description and files set, and each caller adds its
		// own output-specific settings afterward.
		return projectTemplate;
		
	}
}
