/*
 * Supplies one fixed model object as the only target of an action, and keeps a
 * BindUseModuleContextMenu reference in a package-visible field.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;

class BackplaneModuleTargetProvider implements IActionTargetProvider
{
	final BackplaneBinding.BindUseModuleContextMenu menu;
	private final ModelObject modelObject;

	BackplaneModuleTargetProvider(BackplaneBinding.BindUseModuleContextMenu menu,
			ModelObject modelObject)
	{
		this.menu = menu;
		this.modelObject = modelObject;
	}

	@Override
	public ModelObject[] getTargets() {
		// Each call builds a new one-element array.
		return new ModelObject[] { modelObject };
	}
}
