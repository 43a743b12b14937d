// Stand-in for the grid view API's display settings of a view (com.ti.dvt.gridview, not served).
package com.ti.dvt.gridview.api;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;

public class ViewDisplaySetting {
    public enum DisplayCharacteristics {
        VIEW_TABS_ON_SELECT_MODE, VIEW_ALL_MULTI_COLUMN_MODE, VIEW_ALL_SINGLE_COLUMN_MODE, VIEW_PROPERTIES_ON_SELECT_MODE
    }

    private final DisplayCharacteristics characteristics;
    private Object lhsSelection, rhsSelection;
    private Property property, value;
    private boolean displayChildren;

    public ViewDisplaySetting(DisplayCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /** The context-menu actions for the selected nodes (each a root-to-node path); none by default. */
    public Action[] getContextMenuActions(ArrayList<Node[]> selection) { return new Action[0]; }

    public Object getLHSSelection() { return lhsSelection; }
    public void setLHSSelection(Object selection) { this.lhsSelection = selection; }
    public Object getRHSSelection() { return rhsSelection; }
    public void setRHSSelection(Object selection) { this.rhsSelection = selection; }
    public Property getProperty() { return property; }
    public void setProperty(Property property) { this.property = property; }
    public void setValue(Property value) { this.value = value; }
    public void setDisplayChildren(boolean displayChildren) { this.displayChildren = displayChildren; }
}
