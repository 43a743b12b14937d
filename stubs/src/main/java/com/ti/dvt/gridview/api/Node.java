// Stand-in for the grid view API's tree node (com.ti.dvt.gridview, not served): what the grid host shows for a row
// of the left-hand tree or of a tab.
package com.ti.dvt.gridview.api;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class Node {
    protected String displayName;
    private String propertyName;
    private Image icon, nIcon;
    private String toolTip;
    private RGB foregroundColor, backgroundColor;
    private int selectedTab;
    private Boolean expandAll = Boolean.FALSE;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPropertyName() { return propertyName; }
    public void setPropertyName(String propertyName) { this.propertyName = propertyName; }
    public void setIcon(Image icon) { this.icon = icon; }
    public void setNIcon(Image nIcon) { this.nIcon = nIcon; }
    public String getToolTip() { return toolTip; }
    public void setToolTip(String toolTip) { this.toolTip = toolTip; }
    public void setForegroundColor(RGB color) { this.foregroundColor = color; }
    public void setBackgroundColor(RGB color) { this.backgroundColor = color; }
    public int getSelectedTab() { return selectedTab; }
    public void setSelectedTab(int selectedTab) { this.selectedTab = selectedTab; }
    public Boolean getExpandAll() { return expandAll; }
    public void setExpandAll(Boolean expandAll) { this.expandAll = expandAll; }
}
