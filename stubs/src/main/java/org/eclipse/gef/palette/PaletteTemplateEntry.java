// Stand-in for GEF's org.eclipse.gef.palette.PaletteTemplateEntry (not served on Maven Central): a palette entry
// standing for a template object.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteTemplateEntry extends PaletteEntry {
    private final Object template;

    public PaletteTemplateEntry(String label, String shortDesc, Object template, ImageDescriptor iconSmall,
            ImageDescriptor iconLarge) {
        super(label, shortDesc, iconSmall, iconLarge);
        this.template = template;
    }

    public Object getTemplate() {
        return template;
    }
}
