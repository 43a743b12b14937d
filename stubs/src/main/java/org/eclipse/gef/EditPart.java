// Stand-in for GEF's org.eclipse.gef.EditPart (not served on Maven Central): the viewer's part for one model object.
package org.eclipse.gef;

public interface EditPart {
    Object getModel();
}
