// Stand-in for GEF's org.eclipse.gef.ui.parts.PaletteViewerKeyHandler (not served on Maven Central): the key handler
// of a palette viewer. The tree control moves through the entries itself, so no key is handled here.
package org.eclipse.gef.ui.parts;

import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.ui.palette.PaletteViewer;

public class PaletteViewerKeyHandler extends KeyHandler {
    public PaletteViewerKeyHandler(PaletteViewer viewer) {
    }
}
