package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.IFileLocator;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Opens page description files: a &lt;gep&gt; document of pages, a single
 * &lt;page&gt; or an &lt;html&gt; page.
 */
public class GepDocumentFactory extends XmlDocumentFactory {

	private GepDocumentFactory() {
		addDocumentType("gep", Gep.factory, ParserContext.FileType.GEP);
		addDocumentType("page", Page.factory, ParserContext.FileType.GEP);
		addDocumentType("html", Html.factory, ParserContext.FileType.GEP);
	}

	/**
	 * @param file the page description
	 * @param locator where relative files are found, or null for the file's folder
	 * @param monitor progress monitor, or null
	 * @param htmlConverter true when the document is read for the HTML converter
	 * @return the document, an error page, or null if the user cancelled
	 */
	public static IXmlDocument openXmlDocument(File file, IFileLocator locator,
			IProgressMonitor monitor, boolean htmlConverter) {
		ParserContext context = ParserContext.createGepContext(file);
		context.setFileLocator(locator);
		context.setHtmlConverter(htmlConverter);
		return openXmlDocument(file, new GepDocumentFactory(), context, monitor,
				"Reading " + file.getName());
	}
}
