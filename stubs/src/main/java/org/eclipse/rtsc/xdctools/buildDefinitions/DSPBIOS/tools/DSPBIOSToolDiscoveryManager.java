// Stand-in for the DSP/BIOS tools discovery: its product type, type id "dspbios".
package org.eclipse.rtsc.xdctools.buildDefinitions.DSPBIOS.tools;

import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductType;

public class DSPBIOSToolDiscoveryManager {
    public static final RTSCProductType DSPBIOS_PRODUCT_TYPE = RTSCProductType.get("dspbios");
}
