// Stand-in for the debugger UI's combo-box cell editor (com.ti.dvt.ui, not served): the editor type the grid uses
// for a drop-down property.
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ComboBoxCellEditor;

public class ComboCellEditor extends ComboBoxCellEditor {
}
