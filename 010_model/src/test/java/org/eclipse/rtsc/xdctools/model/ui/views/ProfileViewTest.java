/*
 * Drives ProfileView outside a workbench. fake builds dynamic proxies for the site, window, part
 * service and action bars, so init and createPartControl get only the toolbar manager they use.
 * Activating an editor makes the view show that editor's model timings, including timings added
 * after activation. Running the first toolbar action copies them to the clipboard as tab-separated
 * rows.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.ui.editors.PageTestEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IPartService;
import org.junit.jupiter.api.Test;

class ProfileViewTest {

	/** An object of the interface answering the named methods with the given values, others with null. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Object... answers) {
		// Answers are name/value pairs checked in order, so the first match wins. A method
		// returning boolean gets false, because a null cannot be unboxed to the primitive.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (m.getName().equals(answers[i])) {
					return answers[i + 1];
				}
			}
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	@Test
	void showsAndCopiesTheActiveEditorsTimings() throws Exception {
		PageTestEditor.usePreferences();	// the editor base class reads the workbench's preferences
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ToolBarManager toolBar = new ToolBarManager();
		IWorkbenchWindow window = fake(IWorkbenchWindow.class, "getPartService", fake(IPartService.class));
		ProfileView view = new ProfileView();
		view.init(fake(IViewSite.class, "getWorkbenchWindow", window, "getActionBars",
				fake(IActionBars.class, "getToolBarManager", toolBar)));
		view.createPartControl(shell);

		Model model = new Model(new ModelDB());
		// Two parseScript samples in nanoseconds, 1.0 s and 1.5 s, give count 2, average 1.250,
		// minimum 1.000 and maximum 1.500 in the copied text.
		model.getProfileSet().getItem("parseScript").add(1_000_000_000L);
		model.getProfileSet().getItem("parseScript").add(1_500_000_000L);
		view.partActivated(new ProgramConfigurationEditor() {
			@Override
			public Model getModel() {
				return model;
			}
		});
		// a timing added later shows too
		model.getProfileSet().getItem("showFirstPage").add(250_000_000L);
		// Dispatches every pending event so that view updates queued by the model reach the view
		// before the copy.
		while (display.readAndDispatch()) {
		}

		((ActionContributionItem) toolBar.getItems()[0]).getAction().run();
		Clipboard clipboard = new Clipboard(display);
		assertEquals("Name\tCount\tAverage (s)\tMinimum (s)\tMaximum (s)\n"
				+ "parseScript\t2\t1.250\t1.000\t1.500\n"
				+ "showFirstPage\t1\t0.250\t0.250\t0.250\n", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		view.partClosed(null);
		shell.dispose();
		PageTestEditor.releasePreferences();
	}
}
