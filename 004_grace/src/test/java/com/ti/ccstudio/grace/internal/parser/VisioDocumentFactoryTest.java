package com.ti.ccstudio.grace.internal.parser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML export of a Visio drawing, as the "Export Grace XML" action writes it. */
class VisioDocumentFactoryTest {

	@Test
	void vdxConvertsToPageXml(@TempDir Path dir) throws IOException {
		IXmlDocument drawing = VisioDocumentFactory.openXmlDocument(new File("src/test/resources/visio/panel.vdx"), null);
		assertNull(XmlDocumentFactory.getParsingErrorMessage(drawing));
		File xml = dir.resolve("panel.xml").toFile();
		XmlDocumentFactory.exportToFile(drawing, ParserContext.createXmlContext(xml));
		String text = Files.readString(xml.toPath());
		assertTrue(text.contains("<gep name=\"Panel\" title=\"Control panel\" version=\"1\">"), text);
		// inches from the bottom left become pixels from the top left; the shape text is the label
		assertTrue(text.contains("<control type=\"checkbox\" value=\"value:this.enabled\" label=\"Enable\" "
				+ "left=\"48\" top=\"84\" width=\"192\" height=\"24\"/>"), text);
		assertTrue(text.contains("<control type=\"pushbutton\" label=\"Apply\" left=\"48\" top=\"168\""), text);
		// a shape with no control master is no control
		assertFalse(text.contains("left=\"336\""), text);
		IXmlDocument reread = GepDocumentFactory.openXmlDocument(xml, null, null, false);
		assertNull(XmlDocumentFactory.getParsingErrorMessage(reread));
		// a folder that is not there fails the export
		File missing = dir.resolve("missing/panel.xml").toFile();
		assertThrows(IOException.class, () -> XmlDocumentFactory.exportToFile(drawing, ParserContext.createXmlContext(missing)));
	}
}
