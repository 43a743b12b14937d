package org.eclipse.rtsc.xdctools.model.viewer.tabset;

import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewer;

/**
 * A page that shows a property table ({@link TabDataViewer}).
 */
public interface ITabDataViewerOwner {

    public TabDataViewer getTabDataViewer();

    public ModelObjectTreeViewer getTreeViewer();

    /** Empties the table; with clearCurrent the page forgets its object too. */
    public void clearViewer(boolean clearCurrent);

    public void clear();
}
