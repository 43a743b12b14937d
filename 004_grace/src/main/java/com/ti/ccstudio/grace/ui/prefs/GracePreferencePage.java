package com.ti.ccstudio.grace.ui.prefs;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 */

public class GracePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Constructor that takes the <code>GRID</code> parameter
	 */
	public GracePreferencePage() {
		super(GRID);
		setPreferenceStore(GraceUIPlugin.getDefault().getPreferenceStore());
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
	 * createFieldEditors()
	 */
	@Override
	public void createFieldEditors() {
		// tool options:
		BooleanFieldEditor enableDev = new BooleanFieldEditor(
				GracePreferenceConstants.P_ENABLEDEVTOOLS,
				"&Enable Grace developer features", getFieldEditorParent());
		addField(enableDev);
		addField(new BooleanFieldEditor(GracePreferenceConstants.P_SHOWSNIPPETSVIEW,
				"&Show the snippets view when a configuration has snippets", getFieldEditorParent()));
	}

	/*
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
		// intentionally empty because constructor sets it up
	}

}
