/*
 * Fills a text box's context menu with cut, copy, paste and select all, each enabled from the text
 * box's current state. createGroups must run first, because fillContextMenu appends to the "edit"
 * group and JFace rejects appending to a group the menu lacks.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Text;

/**
 * The edit entries (cut, copy, paste, select all) of a text box's context menu.
 */
public class EditboxContextMenu {

	static final String EDIT = "edit";

	private final Text text;

	public EditboxContextMenu(Text text) {
		this.text = text;
	}

	/** Adds the "edit", "settings" and "additions" groups the menu's entries go into. */
	public void createGroups(IMenuManager manager) {
		createGroups(manager, EDIT, "settings", "additions");
	}

	/**
	 * Each group's separator is added only if the menu lacks it, so calling this twice leaves one
	 * separator per group.
	 */
	static void createGroups(IMenuManager manager, String... groups) {
		for (String group : groups) {
			if (manager.find(group) == null) {
				manager.add(new Separator(group));
			}
		}
	}

	/**
	 * Wraps a Runnable as a JFace action whose enabled state is fixed when the menu is filled.
	 */
	static Action action(String label, boolean enabled, Runnable run) {
		Action action = new Action(label) {
			@Override
			public void run() {
				run.run();
			}
		};
		action.setEnabled(enabled);
		return action;
	}

	public void fillContextMenu(IMenuManager manager) {
		// Editing needs a text box that is both editable and enabled; copy needs only a selection,
		// so read-only text can still be copied.
		boolean editable = text.getEditable() && text.isEnabled();
		boolean selected = text.getSelectionCount() > 0;
		manager.appendToGroup(EDIT, action("Cu&t", editable && selected, text::cut));
		manager.appendToGroup(EDIT, action("&Copy", selected, text::copy));
		manager.appendToGroup(EDIT, action("&Paste", editable, text::paste));
		// The ampersands mark the mnemonic letters; select all is disabled on an empty text box.
		manager.appendToGroup(EDIT, action("Select &All", text.getCharCount() > 0, text::selectAll));
	}
}
