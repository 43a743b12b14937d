package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * The source viewer configuration of the Source tab (the plain one); released with the editor.
 */
public class ConfigViewerConfiguration extends SourceViewerConfiguration {

    public void dispose() {
    }
}
