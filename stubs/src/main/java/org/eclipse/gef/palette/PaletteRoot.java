// Stand-in for GEF's org.eclipse.gef.palette.PaletteRoot (not served on Maven Central): the top of a palette model.
package org.eclipse.gef.palette;

public class PaletteRoot extends PaletteContainer {
    public PaletteRoot() {
        super(null, null, null);
    }
}
