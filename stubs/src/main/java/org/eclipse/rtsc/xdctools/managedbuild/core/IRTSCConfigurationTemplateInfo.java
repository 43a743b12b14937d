// Stand-in for the RTSC managed build's configuration template, as the configuration server lists it.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IRTSCConfigurationTemplateInfo {
    String getTitle();

    String getDescription();

    IPath getConfigurationFilePath();

    List<IPath> getAdditionalConfigurationFilePaths();
}
