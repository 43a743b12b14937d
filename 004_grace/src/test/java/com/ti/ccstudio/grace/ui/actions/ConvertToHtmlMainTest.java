/*
 * Copies the sample tree once into a shared temporary folder and runs the console converter on it
 * with standard output and error captured. The tests then check the gui/ HTML, JSON and image
 * files it wrote and the counts it printed. The tree and the captured text are static, so every
 * test that reads them sees the result of the one @BeforeAll run. The remaining tests build their
 * own small folders and call main or convertDirectory directly, covering write failures, image
 * fallbacks and code blocks.
 */
package com.ti.ccstudio.grace.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console HTML converter on the sample tree (run from the module folder, where templates/ is). */
class ConvertToHtmlMainTest {

	@TempDir
	static Path tree;

	/**
	 * What the converter printed to standard output, where the converted and copied counts appear.
	 */
	static String out;

	/**
	 * What the converter printed to standard error, where parsing errors and the expected children
	 * are reported.
	 */
	static String err;

	@BeforeAll
	static void convertSampleTree() throws IOException {
		Path sample = Paths.get("src/test/resources/sample");
		try (Stream<Path> files = Files.walk(sample)) {
			// Files.walk yields each folder before its contents, so a folder is created before any
			// file is copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Relativizing against the sample root maps, e.g., sample/images/chip.svg to
				// tree/images/chip.svg.
				Path target = tree.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		// Autoflush is on so everything printed is in these buffers before they are turned into
		// strings.
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			// a relative folder: outputs must not land in <folder>/gui/<folder>/gui
			ConvertToHtmlActionDelegate.main(new String[] { Paths.get("").toAbsolutePath().relativize(tree).toString() });
		} finally {
			// Restoring the streams in finally keeps a failed conversion from leaving later tests
			// printing into the buffers.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		out = o.toString();
		err = e.toString();
	}

	private static String read(String name) throws IOException {
		return Files.readString(tree.resolve(name));
	}

	@Test
	void pageWithBoundControlsConvertsToHtmlAndJson() throws IOException {
		String html = read("gui/board.html");
		assertTrue(html.contains("\"gc/dijit/CheckBox\""), html);
		assertTrue(html.contains("id=\"clockEnabled\" data-dojo-type=\"gc.dijit.CheckBox\""), html);
		assertTrue(html.contains("left:0.104166664in;"), html);
		// enabled="false" makes the button read-only; the bound controls are not
		assertTrue(html.matches("(?s).*<button[^>]*readOnly=\"readOnly\".*"), html);
		assertFalse(html.matches("(?s).*<textbox[^>]*readOnly.*"), html);
		// Runs of whitespace become single spaces so the checks do not depend on how the JSON is
		// indented.
		String json = read("gui/board.json").replaceAll("\\s+", " ");
		assertTrue(json.startsWith("{\"widgetBindings\": ["), json);
		assertTrue(json.contains("\"propertyName\": \"value\", \"serverBindName\": \"this.clockEnabled\", "
				+ "\"widgetId\": \"clockEnabled\", \"options\": {\"dataType\": \"Boolean\"}"), json);
		assertTrue(json.contains("\"serverBindName\": \"this.source\", \"widgetId\": \"source\", "
				+ "\"options\": {\"dataType\": \"Integer\"}"), json);
		// A document in the pages subfolder is converted by the same run.
		assertTrue(Files.exists(tree.resolve("gui/pages/adc.html")));
	}

	@Test
	void multiPageDocumentWritesOneFilePerPageWithLinks() throws IOException {
		String index = read("gui/timers.html");
		// The multi-page document's own file becomes an index linking to one file per page, named
		// document_page.
		assertTrue(index.contains("href=\"timers_Timer0.html\"") && index.contains("href=\"timers_Timer1.html\""), index);
		assertTrue(index.contains("<iframe name=\"linksFrame\""), index);
		String page = read("gui/timers_Timer0.html");
		assertTrue(page.contains("data-dojo-type=\"gc.dijit.TextBox\""), page);
		// no DPI attribute: the page is measured at 96 DPI
		assertTrue(page.contains("width:1.0416666in;") && !page.contains("Infinity"), page);
		assertTrue(read("gui/timers_Timer1.json").contains("\"serverBindName\": \"this.timer1.running\""));
		// in gui/pages the page files are named after the "overview" and the links follow them
		assertTrue(read("gui/pages/adc.html").contains("href=\"adc_Overview_Reference.html\""));
		assertTrue(Files.exists(tree.resolve("gui/pages/adc_Overview_Reference.html")));
	}

	@Test
	void fileThatCannotBeWrittenFailsItsDocument(@TempDir Path dir) throws IOException {
		Files.copy(Paths.get("src/test/resources/sample/timers.xml"), dir.resolve("timers.xml"));
		Files.copy(Paths.get("src/test/resources/sample/board.xml"), dir.resolve("board.xml"));
		// folders stand where the second page's file and the board's file go
		Files.createDirectories(dir.resolve("gui/timers_Timer1.html"));
		Files.createDirectories(dir.resolve("gui/board.html"));
		// Each document has a folder where one of its files must go, so neither counts as
		// converted and the result is 0, even though the first timers page could be written.
		assertEquals(0, new ConvertToHtmlActionDelegate().convertDirectory(dir.toFile()));
	}

	@Test
	void missingImageFallsBackToItsAlt(@TempDir Path dir) throws IOException {
		// getParent gives the alt folder, which holds both images/ and the page.
		Path folder = Files.createDirectories(dir.resolve("alt/images")).getParent();
		Files.copy(Paths.get("src/test/resources/sample/images/chip.svg"), folder.resolve("images/chip.svg"));
		Files.writeString(folder.resolve("logo.xml"), "<html><body><form><p>"
				+ "<img href=\"file:images/logo.png\" alt=\"file:images/chip.svg\"/> Board</p></form></body></html>");
		ConvertToHtmlActionDelegate.main(new String[] { folder.toString() });
		// the href image is missing, so the page is written with its alt image
		String html = Files.readString(folder.resolve("gui/logo.html"));
		assertTrue(html.contains("images/chip.svg"), html);
	}

	@Test
	void unrecognisedXmlIsSkippedAndBrokenOneCountedAsError() throws IOException {
		assertFalse(Files.exists(tree.resolve("gui/project.html")));
		assertFalse(Files.exists(tree.resolve("gui/notes.snippets.html")));
		assertFalse(Files.exists(tree.resolve("gui/broken.html")));
		// The project, snippets and broken XML files produce no HTML; only the broken one is
		// counted in the error line.
		assertTrue(out.contains("3 files converted successfully."), out);
		assertTrue(out.contains("1 images copied."), out);
		assertTrue(err.contains("1 files had parsing errors"), err);
		// every expected child of the list is printed, one per line
		assertTrue(err.contains("<gadget>") && err.matches("(?s).*\t\t\t<instance>\n.*\t\t\t<html>\n.*"), err);
		assertTrue(read("gui/images/chip.svg").contains("{fill:none;fill-rule:evenodd;font-size:9pt;"));
	}

	@Test
	void codeEndingInSpacesOrCommentConverts(@TempDir Path dir) throws IOException {
		Files.writeString(dir.resolve("init.xml"), "<gep name=\"Init\" title=\"Init\" version=\"1\"><page name=\"Code\" title=\"Code\">"
				+ "<html><body><code>int x;  </code><code>x = 1; /* set */</code></body></html></page></gep>");
		// The conversion runs in another thread and fails after 20 seconds, so code ending in
		// spaces or a comment that never finishes fails the test instead of hanging the build.
		int n = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new ConvertToHtmlActionDelegate().convertDirectory(dir.toFile()));
		assertEquals(1, n);
		String html = Files.readString(dir.resolve("gui/init.html"));
		// The trailing comment is kept and its span closes right after it.
		assertTrue(html.contains("/* set */</span>"), html);
	}
}
