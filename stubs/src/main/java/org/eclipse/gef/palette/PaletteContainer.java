// Stand-in for GEF's org.eclipse.gef.palette.PaletteContainer (not served on Maven Central): a palette node with
// children.
package org.eclipse.gef.palette;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteContainer extends PaletteEntry {
    public static final String PROPERTY_CHILDREN = "Children Changed";

    protected List<PaletteEntry> children = new ArrayList<>();

    protected PaletteContainer(String label, String description, ImageDescriptor icon) {
        super(label, description, icon, icon);
    }

    public List<PaletteEntry> getChildren() {
        return children;
    }

    /**
     * Adds each entry without a type check, unlike GEF, which rejects unaccepted types with
     * IllegalArgumentException.
     */
    public void addAll(List<? extends PaletteEntry> list) {
        List<PaletteEntry> old = new ArrayList<>(children);
        for (PaletteEntry entry : list) {
            children.add(entry);
            entry.setParent(this);
        }
        listeners.firePropertyChange(PROPERTY_CHILDREN, old, children);
    }
}
