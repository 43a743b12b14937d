package com.ti.ccstudio.grace.example;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.ManagedForm;

/**
 * Shows a page description in the graphical viewer, in a shell, over a map of
 * values: {@code ViewerExample <page file> [name=value ...]}.  The values are
 * printed when the shell is closed.
 */
public class ViewerExample {

	/** The Grace preferences outside the workbench, kept in memory. */
	public static GraceUIPlugin createPlugin(boolean devTools) {
		PreferenceStore store = new PreferenceStore();
		store.setValue("EnableGraceDevTools", devTools);
		return new GraceUIPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	/** @return a viewer of {@code file} over {@code model}, created in a form filling {@code shell} */
	public static GraphicalPropertiesViewer open(Shell shell, GraphicalPropertiesViewer viewer, File file,
			MapModelContext model) {
		viewer.setInput(file.getAbsoluteFile(), model);
		shell.setLayout(new FillLayout());
		ManagedForm form = new ManagedForm(shell);
		viewer.setManagedForm(form);
		form.getForm().getBody().setLayout(new FillLayout());
		viewer.createWidgets(form.getForm().getBody());
		return viewer;
	}

	public static void main(String[] args) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			values.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		createPlugin(false);
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText(args[0]);
		MapModelContext model = new MapModelContext(values);
		GraphicalPropertiesViewer viewer = open(shell, new GraphicalPropertiesViewer.Factory().createViewer(),
				new File(args[0]), model);
		shell.setSize(640, 480);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		viewer.dispose();
		display.dispose();
		model.getValues().forEach((k, v) -> System.out.println(k + " = " + v));
	}
}
