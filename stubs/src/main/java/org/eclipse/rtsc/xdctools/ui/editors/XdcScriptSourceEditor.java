// Stand-in for the XDC script editor of the xdctools UI plug-in (org.eclipse.rtsc.xdctools.ui.editors):
// a plain text editor.
package org.eclipse.rtsc.xdctools.ui.editors;

import org.eclipse.ui.editors.text.TextEditor;

public class XdcScriptSourceEditor extends TextEditor {

    public XdcScriptSourceEditor() {
    }
}
