/*
 * Exercises the controller on a temporary copy of the sample program file. open rewrites that copy
 * with text replacements before it builds the CPU and the controller. data polls a view until its
 * rows arrive, and child picks a node by its display name. Every test leaves a controller that
 * close shuts down afterwards.
 */
package com.ti.dvt.server4;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.dvt.server4.views.Table;
import com.ti.dvt.server4.views.Tree;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ROVControllerTest {
	@TempDir
	Path dir;
	IDECPU cpu;
	ROVController controller;

	/** A controller on a copy of the test program, with its text changed by the replacements. */
	ROVController open(String... replace) throws Exception {
		String text = Files.readString(Path.of("src/test/resources/rov/TaskTest1.x64"));
		// Replacements come in pairs of old text and new text, so the array length must be even.
		for (int i = 0; i < replace.length; i += 2)
			text = text.replace(replace[i], replace[i + 1]);
		Files.writeString(dir.resolve("TaskTest1.x64"), text);
		cpu = new IDECPU(new TargetFile(dir.resolve("TaskTest1.x64").toString()));
		controller = new ROVController(cpu, dir.toString(), "");
		controller.initialize();
		return controller;
	}

	@AfterEach
	void close() {
		controller.shutdown();
	}

	static Node[] data(IPropertySupport p) throws Exception {
		// Tries up to 200 times, 50 ms apart, which is about ten seconds. A not-available error or
		// an "Acquiring data..." reading error means the data is still coming. Any other reading
		// error is rethrown.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			try {
				return p.getParentNodes();
			} catch (IPropertySupport.DataNotAvailableException e) {
			} catch (IPropertySupport.ReadingErrorException e) {
				if (!e.getMessage().equals("Acquiring data..."))
					throw e;
			}
		}
		throw new AssertionError("no data");
	}

	static ContentNode child(Node n, String name) {
		return Arrays.stream(((ContentNode) n).getChildren()).filter(c -> c.getDisplayName().equals(name)).findFirst().get();
	}

	@Test
	void changedValueIsHighlightedAfterHalt() throws Exception {
		Node[] tree = data(open());
		ContentNode task = child(child(tree[1], "ti.sysbios.knl"), "Task");
		Tab[] tabs = controller.getNodeTabs(task);
		assertInstanceOf(Tree.class, controller.getTabInterface(task, tabs[2]));
		Node[] rows = data(controller.getTabInterface(task, tabs[0]));
		assertEquals("Ready", ((ContentNode) rows[0]).getProperties()[2].getValue());

		String text = Files.readString(dir.resolve("TaskTest1.x64"));
		Files.writeString(dir.resolve("TaskTest1.x64"), text.replace("\"Ready\"", "\"Running\""));
		cpu.fireEvent(2);
		IPropertySupport view = controller.getTabInterface(task, tabs[0]);
		assertInstanceOf(Table.class, view);
		ContentProperty[] props = ((ContentNode) data(view)[0]).getProperties();
		// The changed value must now read "Running" and be shown in red, while the first column
		// keeps no colour.
		assertEquals("Running", props[2].getValue());
		assertEquals(new RGB(255, 0, 0), props[2].getForegroundColor());
		assertNull(props[0].getForegroundColor());
	}

	@Test
	void favoriteSurvivesSaveAndReloadAndMissingOneShows() throws Exception {
		// The settings are one shared instance, so the favourites are cleared first to keep
		// earlier tests from leaking into this one.
		Settings settings = Activator.getDefault().getSettings();
		settings.getCacheOfFavorites().clear();
		Node[] tree = data(open());
		Node pkg = child(tree[1], "ti.sysbios.knl");
		ArrayList<Node[]> sel = new ArrayList<Node[]>();
		sel.add(new Node[] { tree[1], pkg, child(pkg, "Task") });
		Arrays.stream(controller.getDisplaySettings().getContextMenuActions(sel)).forEach(a -> a.run());
		// Adds a second favourite for a module the program does not have, to check how a missing
		// module is shown.
		settings.addToFavorite("TaskTest1.x64.ti.sysbios.knl.Gone", new String[] { "TaskTest1.x64", "ti.sysbios.knl", "Gone" });

		File saved = dir.resolve("settings.ser").toFile();
		Activator.getDefault().saveSettings(saved);
		settings.getCacheOfFavorites().clear();
		Activator.getDefault().loadSettings(saved);

		// After the reload the first root node lists both favourites: the real one resolves to the
		// very same Task node, and the missing one becomes a node with an explanatory tooltip.
		ContentNode[] favs = ((ContentNode) controller.getParentNodes()[0]).getChildren();
		assertEquals(2, favs.length);
		assertSame(child(pkg, "Task"), favs[0]);
		assertEquals("Missing module 'Gone'", favs[1].getToolTip());

		sel.set(0, new Node[] { tree[0], favs[1] });
		new RemoveFromFavoritesAction(controller, sel).run();
		assertEquals(1, ((ContentNode) controller.getParentNodes()[0]).getChildren().length);
	}

	@Test
	void serverThatFailsToStartShowsItsText() throws Exception {
		// Renaming the program inside the file makes the server look for a program with no target
		// description, so reading the tree fails with the server's own message.
		open("name=\"TaskTest1.x64\"", "name=\"Missing.x64\"");
		IPropertySupport.ReadingErrorException e = assertThrows(IPropertySupport.ReadingErrorException.class,
				() -> data(controller));
		assertTrue(e.getMessage().startsWith("ROV failed to start.\n\nROV server: no target description found for the program '"
				+ dir.resolve("Missing.x64")), e.getMessage());
	}
}
