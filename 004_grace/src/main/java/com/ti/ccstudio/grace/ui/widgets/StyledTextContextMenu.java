/*
 * Offers Copy, enabled only with a selection, and Select All, enabled only for non-empty text, in
 * the edit group of a context menu. createGroups must run before fillContextMenu, since
 * appendToGroup needs the group to exist.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.custom.StyledText;

/**
 * The copy and select-all entries of a read-only styled text's context menu.
 */
public class StyledTextContextMenu {

	private final StyledText text;

	public StyledTextContextMenu(StyledText text) {
		this.text = text;
	}

	public void createGroups(IMenuManager manager) {
		EditboxContextMenu.createGroups(manager, EditboxContextMenu.EDIT);
	}

	public void fillContextMenu(IMenuManager manager) {
		manager.appendToGroup(EditboxContextMenu.EDIT,
				EditboxContextMenu.action("&Copy", text.getSelectionCount() > 0, text::copy));
		manager.appendToGroup(EditboxContextMenu.EDIT,
				EditboxContextMenu.action("Select &All", text.getCharCount() > 0, text::selectAll));
	}
}
