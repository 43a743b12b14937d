/*
 * Runs the schema help writer's main on a temporary folder and reads back the pages it writes. It
 * checks the index links, that each element and control gets its own page, and which attributes a
 * page lists as required, as optional or not at all.
 */
package com.ti.ccstudio.grace.internal.parser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaHelpWriterTest {

	@Test
	void writesPagePerElementAndControlWithAttributes(@TempDir Path dir) throws IOException {
		// The single argument is the output folder, and index.html and the per-name .htm files are
		// read back from it.
		SchemaHelpWriter.main(new String[] { dir.toString() });
		String index = Files.readString(dir.resolve("index.html"));
		assertTrue(index.contains("<a href=\"gep.htm\">gep</a>") && index.contains("<a href=\"page.htm\">"), index);
		String checkbox = Files.readString(dir.resolve("checkbox.htm"));
		assertTrue(checkbox.contains("<h1>Control: checkbox</h1>"), checkbox);
		assertTrue(checkbox.contains("<dt>value: (required)</dt>") && checkbox.contains("<dt>tooltip:</dt>"), checkbox);
		String page = Files.readString(dir.resolve("page.htm"));
		assertTrue(page.contains("<dt>DPI:</dt>") && page.contains("<a href=\"control.htm\">"), page);
		// attributes read as undocumented are not listed
		assertTrue(!page.contains("<dt>bitmap:</dt>") && !page.contains("<dt>flyout:</dt>"), page);
		assertTrue(Files.exists(dir.resolve("knob.htm")) && Files.exists(dir.resolve("li.htm")));
	}
}
