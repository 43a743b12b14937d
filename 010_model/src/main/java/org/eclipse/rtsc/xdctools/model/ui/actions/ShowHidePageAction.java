package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A check item of the editor's tab menu that shows (checked) or hides a page; the editor
 * listens to its checked state.
 */
public class ShowHidePageAction extends Action {

    public ShowHidePageAction(String text, ImageDescriptor image) {
        super(text, AS_CHECK_BOX);
        setImageDescriptor(image);
    }
}
