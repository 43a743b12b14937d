// Stand-in for GEF's org.eclipse.gef.palette.PaletteEntry (not served on Maven Central): one node of a palette model;
// changes are announced to property change listeners.
package org.eclipse.gef.palette;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteEntry {
    public static final String PROPERTY_VISIBLE = "Visible";

    protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /**
     * Label, description and icons are fixed here; GEF's PaletteEntry has setters for them that
     * announce each change to listeners.
     */
    private final String label;
    private final String description;
    private final ImageDescriptor smallIcon;
    private final ImageDescriptor largeIcon;
    private PaletteContainer parent;
    private boolean visible = true;

    public PaletteEntry(String label, String shortDescription, ImageDescriptor smallIcon, ImageDescriptor largeIcon) {
        this.label = label;
        this.description = shortDescription;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public ImageDescriptor getSmallIcon() {
        return smallIcon;
    }

    public ImageDescriptor getLargeIcon() {
        return largeIcon;
    }

    public PaletteContainer getParent() {
        return parent;
    }

    public void setParent(PaletteContainer parent) {
        this.parent = parent;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        listeners.firePropertyChange(PROPERTY_VISIBLE, old, visible);
    }
}
