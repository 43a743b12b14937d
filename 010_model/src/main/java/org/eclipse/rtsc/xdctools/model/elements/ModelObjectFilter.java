package org.eclipse.rtsc.xdctools.model.elements;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import xdc.services.spec.Unit;

/**
 * Hides the model objects a configuration cannot use: the interfaces among a package's units.
 */
public class ModelObjectFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof ModelObject && !((ModelObject) element).isDisposed()) {
			return !(((ModelObject) element).getSpecObj() instanceof Unit
					&& ((Unit) ((ModelObject) element).getSpecObj()).isInter());
		}
		return true;
	}
}
