package com.ti.ccstudio.grace.ui.widgets;

import com.ti.ccstudio.grace.adapters.IActionTargetGuidProvider;
import com.ti.ccstudio.grace.adapters.IModelContext;

import org.eclipse.jface.action.IMenuManager;

/**
 * Adds entries to the context menu of a widget bound to a model.
 */
public interface IContextMenuListener {

	void fillContextMenu(IMenuManager manager, IModelContext modelContext, IActionTargetGuidProvider target);
}
