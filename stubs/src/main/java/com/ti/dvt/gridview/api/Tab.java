// Stand-in for the grid view API's tab of a node (com.ti.dvt.gridview, not served).
package com.ti.dvt.gridview.api;

public class Tab {
    private String displayName;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
}
