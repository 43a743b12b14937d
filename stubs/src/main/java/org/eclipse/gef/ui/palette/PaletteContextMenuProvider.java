// Stand-in for GEF's org.eclipse.gef.ui.palette.PaletteContextMenuProvider (not served on Maven Central): the palette's
// standard context menu, here its "Layout" submenu with one entry per supported layout mode.
package org.eclipse.gef.ui.palette;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

public class PaletteContextMenuProvider {
    private static final String[] LAYOUT_NAMES = { "List", "Columns", "Icons Only", "Details" };

    private final PaletteViewer viewer;

    public PaletteContextMenuProvider(PaletteViewer viewer) {
        this.viewer = viewer;
    }

    public void buildContextMenu(IMenuManager menu) {
        PaletteViewerPreferences prefs = viewer.getPaletteViewerPreferences();
        MenuManager layouts = new MenuManager("Layout");
        for (int mode : prefs.getSupportedLayoutModes()) {
            IAction action = new Action(LAYOUT_NAMES[mode], IAction.AS_RADIO_BUTTON) {
                public void run() {
                    prefs.setLayoutSetting(mode);
                    viewer.refreshTree();
                }
            };
            action.setChecked(prefs.getLayoutSetting() == mode);
            layouts.add(action);
        }
        menu.add(layouts);
    }
}
