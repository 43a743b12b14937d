package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import org.eclipse.jface.text.DefaultPositionUpdater;

/**
 * Keeps the positions of one script category (the lines of the script's objects) in step with
 * edits of the document.
 */
public class ConfigPositionUpdater extends DefaultPositionUpdater {

    public ConfigPositionUpdater(String category) {
        super(category);
    }
}
