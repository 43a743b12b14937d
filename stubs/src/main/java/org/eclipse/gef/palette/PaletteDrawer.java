// Stand-in for GEF's org.eclipse.gef.palette.PaletteDrawer (not served on Maven Central): a collapsible group of
// palette entries.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteDrawer extends PaletteContainer {
    public PaletteDrawer(String label, ImageDescriptor icon) {
        super(label, null, icon);
    }
}
