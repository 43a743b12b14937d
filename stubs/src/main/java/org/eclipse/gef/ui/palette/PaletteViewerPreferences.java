// Stand-in for GEF's org.eclipse.gef.ui.palette.PaletteViewerPreferences (not served on Maven Central): how a palette
// viewer lays out its entries and collapses its drawers.
package org.eclipse.gef.ui.palette;

public interface PaletteViewerPreferences {
    int COLLAPSE_ALWAYS = 2;

    int LAYOUT_LIST = 0;
    int LAYOUT_COLUMNS = 1;
    int LAYOUT_ICONS = 2;
    int LAYOUT_DETAILS = 3;

    int getAutoCollapseSetting();

    void setAutoCollapseSetting(int value);

    int getLayoutSetting();

    void setLayoutSetting(int value);

    int[] getSupportedLayoutModes();
}
