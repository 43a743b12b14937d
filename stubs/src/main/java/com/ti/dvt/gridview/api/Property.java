// Stand-in for the grid view API's column/cell description (com.ti.dvt.gridview, not served).
package com.ti.dvt.gridview.api;

import org.eclipse.swt.graphics.RGB;

public class Property {
    private String displayName, propertyName, toolTip;
    private Class<?> type, editorType;
    private int width, alignment;
    private Boolean invisibile = Boolean.FALSE;
    private Object displayFormat;
    private RGB backgroundColor, foregroundColor;
    private String[] items;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPropertyName() { return propertyName; }
    public void setPropertyName(String propertyName) { this.propertyName = propertyName; }
    public void setType(Class<?> type) { this.type = type; }
    public void setToolTip(String toolTip) { this.toolTip = toolTip; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public Boolean getInvisibile() { return invisibile; }
    public void setInvisibile(Boolean invisibile) { this.invisibile = invisibile; }
    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public Object getDisplayFormat() { return displayFormat; }
    public void setDisplayFormat(Object displayFormat) { this.displayFormat = displayFormat; }
    public RGB getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(RGB color) { this.backgroundColor = color; }
    public RGB getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(RGB color) { this.foregroundColor = color; }
    public void setEditorType(Class<?> editorType) { this.editorType = editorType; }
    public void setItems(String[] items) { this.items = items; }
}
