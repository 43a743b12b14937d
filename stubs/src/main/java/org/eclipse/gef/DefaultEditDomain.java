// Stand-in for GEF's org.eclipse.gef.DefaultEditDomain (not served on Maven Central): an edit domain of an editor.
package org.eclipse.gef;

import org.eclipse.ui.IEditorPart;

public class DefaultEditDomain extends EditDomain {
    private final IEditorPart editorPart;

    public DefaultEditDomain(IEditorPart editorPart) {
        this.editorPart = editorPart;
    }
}
