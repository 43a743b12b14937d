/*
 * Keeps one editor and builds each TabDataViewer for it, so every table made here starts bound to
 * that editor. A later call to inputChanged can bind a table to another editor.
 */
package org.eclipse.rtsc.xdctools.model.viewer.tabset;

import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Makes the property tables of an editor.
 */
public class TabDataViewerFactory {

    private ProgramConfigurationEditor editor;

    public TabDataViewerFactory(ProgramConfigurationEditor editor) {
        this.editor = editor;
    }

    public TabDataViewer create(Composite parent, IManagedForm form) {
        return new TabDataViewer(parent, form, editor);
    }
}
