/*
 * Checks that the XML and HTML export actions follow the developer tools preference, using a
 * plug-in whose preference store is an in-memory store. It also checks that closing the overwrite
 * prompt with its close box answers no, reaching the private prompt class and its method by
 * reflection. After each test the plug-in's static field is cleared, so one test's plug-in
 * instance does not carry over to the next.
 */
package com.ti.ccstudio.grace.ui.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceInitializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Grace developer preference (default off, from the initializer) enables both export actions. */
class ExportActionsPreferenceTest {

	/**
	 * An in-memory store with no backing file, handed to the plug-in below.
	 */
	private final PreferenceStore store = new PreferenceStore();

	@AfterEach
	void forgetPlugin() throws ReflectiveOperationException {
		// The field is private and static, so it is reached by reflection and set to null with a
		// null target.
		Field plugin = GraceUIPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, null);
	}

	@Test
	void preferenceEnablesTheActions() {
		// The anonymous subclass makes getPreferenceStore return this test's store; the instance
		// is only constructed and not kept in a variable.
		new GraceUIPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// The initializer writes the default of off, which the first assertion depends on.
		new GracePreferenceInitializer().initializeDefaultPreferences();
		IAction toXml = new Action("xml") {
		};
		IAction toHtml = new Action("html") {
		};
		// With an empty selection, the enabled state is decided by the preference alone.
		new ConvertToXmlActionDelegate().selectionChanged(toXml, StructuredSelection.EMPTY);
		new ConvertToHtmlActionDelegate().selectionChanged(toHtml, StructuredSelection.EMPTY);
		assertFalse(toXml.isEnabled() || toHtml.isEnabled());

		store.setValue(GracePreferenceConstants.P_ENABLEDEVTOOLS, true);
		new ConvertToXmlActionDelegate().selectionChanged(toXml, StructuredSelection.EMPTY);
		new ConvertToHtmlActionDelegate().selectionChanged(toHtml, StructuredSelection.EMPTY);
		assertTrue(toXml.isEnabled() && toHtml.isEnabled());
	}

	@Test
	void closingTheOverwritePromptKeepsTheFile() throws ReflectiveOperationException {
		Class<?> type = Class.forName(ConvertToXmlActionDelegate.class.getName() + "$OverwriteFilePrompt");
		// The constructor takes the number of files in the batch, and 2 is passed below.
		Constructor<?> create = type.getDeclaredConstructor(int.class);
		create.setAccessible(true);
		Method ask = type.getDeclaredMethod("openQuestion", Shell.class, String.class, String.class);
		ask.setAccessible(true);
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		// the prompt for a batch of two files is closed with its close box (no button pressed)
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if ("Export".equals(s.getText())) {
					s.close();
				}
			}
		});
		try {
			// The reflective call returns the boxed answer, and closing with no button pressed
			// must give false.
			assertFalse((Boolean) ask.invoke(create.newInstance(2), parent, "Export", "Replace a.xml?"));
		} finally {
			// Disposing the parent in finally also disposes any child shell still open if the
			// assertion fails.
			parent.dispose();
		}
	}
}
