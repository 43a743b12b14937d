/*
 * Supplies one fixed model object as the only target of an action, and keeps a BindUsedFlag
 * reference in a package-visible field.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;

class BackplaneUsedFlagTargetProvider implements IActionTargetProvider
{
	final BackplaneBinding.BindUsedFlag flag;
	private final ModelObject modelObject;

	BackplaneUsedFlagTargetProvider(BackplaneBinding.BindUsedFlag flag, ModelObject modelObject)
	{
		this.flag = flag;
		this.modelObject = modelObject;
	}

	@Override
	public ModelObject[] getTargets() {
		// Each call builds a new one-element array.
		return new ModelObject[] { modelObject };
	}

}
