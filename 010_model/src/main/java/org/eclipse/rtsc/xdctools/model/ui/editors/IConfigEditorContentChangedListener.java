/*
 * Told when a configuration editor's content changes, and when the editor closes.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

public interface IConfigEditorContentChangedListener
{
    void onContentChanged(IConfigEditorContentChangedEvent event);

    void onEditorClosed();
}
