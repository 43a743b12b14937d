package com.ti.ccstudio.grace.ui.prefs;

/**
 * Preferences for the GraceUIPlugin
 */
public class GracePreferenceConstants {
	// general preferences:
	/** boolean; enable various tools that are helpful to developers but that are normally hidden until needed */
	public static final String P_ENABLEDEVTOOLS = "EnableGraceDevTools";

	// shows the table pages of the graphical views
	public static final String P_SHOWTABLES = "ShowGraceTables";

	// opens the snippets view with a configuration that has snippets
	public static final String P_SHOWSNIPPETSVIEW = "ShowGraceSnippetsView";
}
