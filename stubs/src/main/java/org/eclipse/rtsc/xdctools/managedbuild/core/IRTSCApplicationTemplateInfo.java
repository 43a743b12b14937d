// Stand-in for the RTSC managed build's application template: a configuration template with source files.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IRTSCApplicationTemplateInfo extends IRTSCConfigurationTemplateInfo {
    List<IPath> getSourceFilePaths();
}
