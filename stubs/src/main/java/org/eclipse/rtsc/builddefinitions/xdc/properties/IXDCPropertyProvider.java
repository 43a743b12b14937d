// Stand-in for the XDC property provider of the RTSC build definitions (org.eclipse.rtsc.builddefinitions.xdc.properties).
package org.eclipse.rtsc.builddefinitions.xdc.properties;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** A project's XDC package path and XDC tools location. */
public interface IXDCPropertyProvider {

    public void init(IProject project);

    public Collection<IPath> getXDCPath();

    /** The XDC tools folder, or null when none is known. */
    public IPath getXDCToolLocation();
}
