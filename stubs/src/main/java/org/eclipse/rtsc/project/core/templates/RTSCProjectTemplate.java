// Stand-in for the RTSC project template (org.eclipse.rtsc.project.core): a project template with the settings of
// an RTSC project.
package org.eclipse.rtsc.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.templates.ProjectTemplate;

import org.eclipse.core.runtime.IPath;

public class RTSCProjectTemplate extends ProjectTemplate {
    private IPath linkerCommandFile;
    private IPath runtimeSupportLibrary;
    private Boolean isHybrid;

    public RTSCProjectTemplate(String id, String name, OutputType outputType) {
        super(id, name, outputType);
    }

    public void setLinkerCommandFile(IPath linkerCommandFile) {
        this.linkerCommandFile = linkerCommandFile;
    }

    public void setRuntimeSupportLibrary(IPath runtimeSupportLibrary) {
        this.runtimeSupportLibrary = runtimeSupportLibrary;
    }

    public void setIsHybrid(Boolean isHybrid) {
        this.isHybrid = isHybrid;
    }
}
