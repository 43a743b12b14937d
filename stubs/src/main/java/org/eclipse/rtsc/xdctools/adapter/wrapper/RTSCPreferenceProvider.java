// Stand-in for the RTSC preferences of the RTSC adapter plug-in (org.eclipse.rtsc.xdctools.adapter.wrapper): the
// XDC tools location preference is the location found by the XDC tools discovery stand-in.
package org.eclipse.rtsc.xdctools.adapter.wrapper;

import org.eclipse.core.runtime.IPath;

public class RTSCPreferenceProvider {
    public static final RTSCPreferenceProvider INSTANCE = new RTSCPreferenceProvider();

    /** The XDC tools folder, or null when no XDC tools are installed. */
    public IPath getXDCToolLocation() {
        return XDCToolDiscoveryManager.INSTANCE.getXdcPropertyProviderDelegate().getXDCToolLocation();
    }
}
