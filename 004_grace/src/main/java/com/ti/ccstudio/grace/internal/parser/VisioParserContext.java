package com.ti.ccstudio.grace.internal.parser;

import java.io.File;

/**
 * The context for reading a Visio XML drawing (.vdx): it knows the document being
 * read, whose masters and style sheets the pages refer to.
 */
class VisioParserContext extends XmlParserContext {

	private VisioDocument document;

	VisioParserContext(File file) {
		super(FileType.VDX, file);
	}

	void setVisioDocument(VisioDocument document) {
		this.document = document;
	}

	VisioDocument getVisioDocument() {
		return document;
	}
}
