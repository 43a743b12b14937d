// Stand-in for the grid view API's change event (com.ti.dvt.gridview, not served): the event name tells the grid
// what to redraw ("grid_lhs_refresh", "grid_RHS_refresh", "grid_auto_fit").
package com.ti.dvt.gridview.api;

import java.beans.PropertyChangeEvent;

public class GridChangeEvent extends PropertyChangeEvent {
    private static final long serialVersionUID = 1L;

    public GridChangeEvent(Object source, Object oldValue, Object newValue, Object node, String name) {
        super(source, name, oldValue, newValue);
    }
}
