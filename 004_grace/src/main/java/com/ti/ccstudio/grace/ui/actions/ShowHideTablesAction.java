package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Shows or hides the table pages of the graphical views (a Grace preference).
 */
public class ShowHideTablesAction extends Action {

	public ShowHideTablesAction() {
		super("Show &Tables", AS_CHECK_BOX);
	}

	private static IPreferenceStore getStore() {
		GraceUIPlugin plugin = GraceUIPlugin.getDefault();
		return plugin == null ? null : plugin.getPreferenceStore();
	}

	/** Checks the action as the preference says. */
	public void updateState() {
		IPreferenceStore store = getStore();
		setChecked(store != null && store.getBoolean(GracePreferenceConstants.P_SHOWTABLES));
	}

	@Override
	public void run() {
		IPreferenceStore store = getStore();
		if (store != null) {
			store.setValue(GracePreferenceConstants.P_SHOWTABLES, isChecked());
		}
	}
}
