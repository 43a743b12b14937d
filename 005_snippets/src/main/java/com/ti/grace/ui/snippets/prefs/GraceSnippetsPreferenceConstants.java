package com.ti.grace.ui.snippets.prefs;

/**
 * Constant definitions for plug-in preferences
 */
public class GraceSnippetsPreferenceConstants {
	
	/**
	 * A named preference that defines the Snippets view auto collapse setting 
	 */
	@SuppressWarnings("nls")
	public static final String P_AUTO_COLLAPSE_SETTING = "AutoCollapseSetting";
	
	/**
	 * A named preference that defines the Snippets view layout setting 
	 */
	@SuppressWarnings("nls")
	public static final String P_LAYOUT_SETTING = "LayoutSetting";
	
}
