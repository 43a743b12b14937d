// Stand-in for GEF's org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences (not served on Maven Central): palette
// viewer preferences held in memory.
package org.eclipse.gef.ui.palette;

public class DefaultPaletteViewerPreferences implements PaletteViewerPreferences {
    private int autoCollapse;
    private int layout = LAYOUT_LIST;

    public int getAutoCollapseSetting() {
        return autoCollapse;
    }

    public void setAutoCollapseSetting(int value) {
        autoCollapse = value;
    }

    public int getLayoutSetting() {
        return layout;
    }

    public void setLayoutSetting(int value) {
        layout = value;
    }

    public int[] getSupportedLayoutModes() {
        return new int[] { LAYOUT_LIST, LAYOUT_COLUMNS, LAYOUT_ICONS, LAYOUT_DETAILS };
    }
}
