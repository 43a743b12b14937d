// Stand-in for the RTSC managed build's constants: the output types of RTSC projects.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import com.ti.common.project.core.OutputType;

public class RTSCManagedBuildCoreConstants {
    public static final OutputType OUTPUT_TYPE__RTSC_APPLICATION = new OutputType("rtscApplication");
    public static final OutputType OUTPUT_TYPE__RTSC_CONFIGURATION = new OutputType("rtscConfiguration");
}
