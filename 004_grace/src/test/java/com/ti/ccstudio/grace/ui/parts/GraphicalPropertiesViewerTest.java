/*
 * Opens the properties viewer in a real SWT shell over a map-backed model and checks what it
 * builds. This covers a tab per page, pages created when first shown, two-way binding of a text
 * box, drop-list sorting, a table page that needs developer tools and a preference, and reloading
 * after the file changes. setUp gives each test a fresh shell, spin runs the event loop after
 * every change, and find walks the visible widget tree. tearDown disposes the shell and clears the
 * plug-in's static field so the next test starts with its own plug-in.
 */
package com.ti.ccstudio.grace.ui.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.ccstudio.grace.example.MapModelContext;
import com.ti.ccstudio.grace.example.ViewerExample;
import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.actions.ReloadPageAction;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;
import com.ti.ccstudio.grace.ui.widgets.IWidgetFactory;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer in a shell, over a map of values (runs under Xvfb). */
class GraphicalPropertiesViewerTest {

	private Display display;
	private Shell shell;
	/**
	 * Kept from open so a test can change the plug-in's preference store.
	 */
	private GraceUIPlugin plugin;

	@BeforeEach
	void setUp() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(600, 400);
	}

	@AfterEach
	void tearDown() throws ReflectiveOperationException {
		shell.dispose();
		Field field = GraceUIPlugin.class.getDeclaredField("plugin");
		field.setAccessible(true);
		field.set(null, null);
	}

	private void spin() {
		// Dispatched events can post more runnables, so twenty passes over an empty-until-false
		// queue let such chained work run before the test looks.
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
		}
	}

	/**
	 * Depth-first, parents before children; isVisible also requires every ancestor to be visible,
	 * so controls on hidden pages are walked but not collected.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && c.isVisible()) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				find((Composite) c, type, found);
			}
		}
		return found;
	}

	/**
	 * The visible hyperlinks' texts joined by commas, e.g. "Timer0,Timer1" for the two-page file.
	 */
	private String tabs() {
		return find(shell, Hyperlink.class, new ArrayList<>()).stream().map(Hyperlink::getText)
				.collect(Collectors.joining(","));
	}

	/**
	 * The viewer's visible pages as a list string, e.g. "[Settings]".
	 */
	private static String pages(GraphicalPropertiesViewer viewer) {
		return viewer.getPageBook().getVisiblePages().toString();
	}

	private GraphicalPropertiesViewer open(String file, MapModelContext model, boolean devTools) {
		plugin = ViewerExample.createPlugin(devTools);
		GraphicalPropertiesViewer viewer = new GraphicalPropertiesViewer.Factory(5, 5).createViewer();
		// Table pages get a single label reading "table of " plus the name, which the table test
		// looks for in place of a real table.
		viewer.setCustomPageFactory(name -> new IWidgetFactory() {
			public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
				new org.eclipse.swt.widgets.Label(stack.getParent(), SWT.NONE).setText("table of " + name);
			}

			public boolean canGrabHorizontalSpace() {
				return true;
			}
		});
		// The shell is opened after the viewer is built, and spin lets the first page lay out
		// before the test inspects it.
		ViewerExample.open(shell, viewer, new File(file), model);
		shell.open();
		spin();
		return viewer;
	}

	@Test
	void twoPageDescriptionBuildsBothTabsAndTheFirstPage() {
		MapModelContext model = new MapModelContext(Map.of("this.timer0.period", "100"));
		GraphicalPropertiesViewer viewer = open("src/test/resources/sample/timers.xml", model, false);
		assertEquals("Timer0,Timer1", tabs());
		// Both pages are listed even though only the first one has widgets so far.
		assertEquals(2, viewer.getPageBook().getVisiblePages().size());
		List<Text> texts = find(shell, Text.class, new ArrayList<>());
		assertEquals(1, texts.size());
		// The single text box shows the model's value for this.timer0.period.
		assertEquals("100", texts.get(0).getText());
		// the second page is created when first shown
		assertTrue(find(shell, Button.class, new ArrayList<>()).isEmpty());
		viewer.setCurrentPageByName("Timer1");
		spin();
		assertEquals("Run", find(shell, Button.class, new ArrayList<>()).get(0).getText());
	}

	@Test
	void boundTextBoxWritesTheModelAndFollowsIt() {
		MapModelContext model = new MapModelContext(Map.of("this.frequency", "32768"));
		open("src/test/resources/sample/board.xml", model, false);
		Text text = find(shell, Text.class, new ArrayList<>()).get(0);
		assertEquals("32768", text.getText());
		text.setText("8000000");
		// Firing DefaultSelection, as Enter would, commits the typed text to the model.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("8000000", model.bindString("this.frequency").getString());
		// This writes the model from the other side, and after spin the text box follows it.
		model.bindString("this.frequency").setString("1000");
		spin();
		assertEquals("1000", text.getText());
	}

	@Test
	void sortedDropListPutsAShorterPrefixFirst(@TempDir Path dir) throws IOException {
		Path file = dir.resolve("page.xml");
		// The replacement makes the labels a semicolon list with sorted set, so the expected order
		// puts "Timer" before "Timer_A".
		Files.writeString(file, Files.readString(Path.of("src/test/resources/sample/board.xml")).replace(
				"labels=\"literal:['ACLK','SMCLK']\"", "sorted=\"true\" labels=\"literal:Timer_A;Timer;ACLK\""));
		open(file.toString(), new MapModelContext(Map.of()), false);
		org.eclipse.swt.widgets.Combo combo = find(shell, org.eclipse.swt.widgets.Combo.class, new ArrayList<>()).get(0);
		assertEquals(List.of("ACLK", "Timer", "Timer_A"), List.of(combo.getItems()));
	}

	@Test
	void tabularPageIsHiddenUntilDevToolsAreOn() {
		GraphicalPropertiesViewer viewer = open("src/test/resources/viewer/tables.xml", new MapModelContext(Map.of()), false);
		assertEquals("[Settings]", pages(viewer));
		// A new shell lets the second viewer be built from scratch with developer tools on.
		shell.dispose();
		shell = new Shell(display);
		shell.setSize(600, 400);
		viewer = open("src/test/resources/viewer/tables.xml", new MapModelContext(Map.of()), true);
		// with the developer tools, the table's tab shows when "Show Tables" is checked
		assertEquals("[Settings, All properties]", pages(viewer));
		assertEquals("Settings", tabs());
		// The preference changes after the viewer is built, and the tab appears after spin without
		// reopening the file.
		plugin.getPreferenceStore().setValue(GracePreferenceConstants.P_SHOWTABLES, true);
		spin();
		assertEquals("Settings,Table", tabs());
		viewer.setCurrentPageByName("Table");
		spin();
		assertTrue(find(shell, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).stream()
				.anyMatch(l -> l.getText().equals("table of Module")));
	}

	@Test
	void reloadAfterTheFileChangesRebuildsThePage(@TempDir Path dir) throws IOException {
		Path file = dir.resolve("page.xml");
		String page = Files.readString(Path.of("src/test/resources/sample/board.xml"));
		Files.writeString(file, page);
		GraphicalPropertiesViewer viewer = open(file.toString(), new MapModelContext(Map.of()), true);
		assertEquals(1, find(shell, Text.class, new ArrayList<>()).size());
		Files.writeString(file, page.replace("</page>", "<control type=\"editbox\" value=\"value:this.more\" "
				+ "left=\"10\" top=\"160\" width=\"100\" height=\"20\"/></page>"));
		// Pushing the modification time two seconds ahead makes isStale see a change even when
		// both writes fall within one timestamp tick.
		file.toFile().setLastModified(file.toFile().lastModified() + 2000);
		assertTrue(viewer.isStale());
		MenuManager menu = new MenuManager();
		viewer.fillContextMenu(menu);
		// The reload action is found by its type among the context menu items and run the way the
		// user would run it.
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof ReloadPageAction) {
				((ActionContributionItem) item).getAction().run();
			}
		}
		spin();
		// The rebuilt page has the added editbox, so there are now two text boxes.
		assertEquals(2, find(shell, Text.class, new ArrayList<>()).size());
	}
}
