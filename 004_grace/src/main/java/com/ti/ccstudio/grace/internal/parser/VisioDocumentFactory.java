package com.ti.ccstudio.grace.internal.parser;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Opens a Visio XML drawing (.vdx) as a document of graphics pages.
 */
public class VisioDocumentFactory extends XmlDocumentFactory {

	private VisioDocumentFactory() {
		addDocumentType("VisioDocument", VisioDocument.factory, ParserContext.FileType.VDX);
	}

	/** @return the document, an error page, or null if the user cancelled */
	public static IXmlDocument openXmlDocument(File file, IProgressMonitor monitor) {
		return openXmlDocument(file, new VisioDocumentFactory(), ParserContext.createVisioContext(file), monitor,
				"Reading " + file.getName());
	}
}
