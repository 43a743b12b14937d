/*
 * An editor whose configuration content (the modules it uses) can be watched.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

public interface IConfigEditorContentProvider
{
    void addContentChangedListener(IConfigEditorContentChangedListener listener);

    void removeContentChangedListener(IConfigEditorContentChangedListener listener);
}
