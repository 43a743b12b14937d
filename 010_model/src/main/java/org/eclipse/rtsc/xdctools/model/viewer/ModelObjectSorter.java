package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts model objects by their labels.
 */
public class ModelObjectSorter extends ViewerComparator {
}
