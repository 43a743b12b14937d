package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.internal.data.ProgressMonitorInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlDocumentFactory implements IXmlDocumentFactory {
	/**
	 * Simply a pair of values passed by value.
	 */
	private static class Pair {
		private IXmlDocumentElementFactory factory;
		private ParserContext.FileType fileType;

		private Pair(IXmlDocumentElementFactory factory,
			ParserContext.FileType fileType) {
			this.factory = factory;
			this.fileType = fileType;
		}
	}

	private HashMap<String, Pair> factories = new HashMap<String, Pair>();

	void addDocumentType(String rootType, IXmlDocumentElementFactory factory,
		ParserContext.FileType fileType) {
		factories.put(rootType, new Pair(factory, fileType));
	}

	private String composeUnknownRootErrMsg(String rootname) {
		StringBuilder xml = new StringBuilder();

		xml.append("<form><p>I do not recognize this document.  ");
		xml.append("The root element &lt;");
		xml.append(rootname);
		xml.append("&gt; is unknown.  ");
		xml.append("The root element must be one of the following:</p>");

		for (String element : factories.keySet()) {
			xml.append("<li indent =\"25\" bindent=\"10\">&lt;");
			xml.append(element);
			xml.append("&gt;</li>"); //$NON-NLS-1$
		}

		xml.append("</form>"); //$NON-NLS-1$

		return xml.toString();
	}

	public static void exportToFile(IXmlDocument doc, ParserContext context) throws IOException {
		File outputPath;
		outputPath = context.getAbsolutePath(context.getFilename());

		FileWriter writer = new FileWriter(outputPath);

		try {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"); //$NON-NLS-1$

			writer.write(((IXmlDocumentElement) doc).toXmlString("", //$NON-NLS-1$
					new StringBuilder(), context));

			writer.flush();
		} finally {
			writer.close();
		}
	}

	public IXmlDocumentElementFactory getFactory(String tag, AttributeMap att,
		IXmlDocumentElement parent, ParserContext context)
		throws XMLParseException {
		Pair p = factories.get(tag);
		IXmlDocumentElementFactory factory = (p == null) ? null : p.factory;

		if (factory != null) {
			context.setFileType(p.fileType);

			return factory;
		} else {
			throw new XMLParseException(composeUnknownRootErrMsg(tag));
		}
	}

	/**
	 * @param file the file to open.
	 * @param factory the document factory instance.
	 * @param context the context
	 * @param mon the progress monitor
	 * @param taskName the name of the task
	 * @return a IXmlDocument object, or return null if the user cancelled.
	 */
	protected static IXmlDocument openXmlDocument(File file,
		IXmlDocumentFactory factory, ParserContext context,
		IProgressMonitor mon, String taskName) {
		InputStream in = null;

		try {
			in = new FileInputStream(file);

			if (mon != null) {
				in = new ProgressMonitorInputStream(in, mon, file.length(),
						taskName != null ? taskName : "Reading XML file"); //$NON-NLS-1$
			}

			InputSource source = new InputSource(in);
			XMLReader reader = XMLReaderFactory.createXMLReader();

			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			} catch (SAXException e) {
				// the parser does not support these features
			}

			ErrorHandler errorHandler = new ErrorHandler() {
					public void fatalError(SAXParseException exception)
						throws SAXException {
						// nobody can catch this exception; so just eat it
						return;
					}

					public void error(SAXParseException exception)
						throws SAXParseException {
						throw exception;
					}

					public void warning(SAXParseException exception)
						throws SAXParseException {
						// This version just reports and ignores warnings
						System.out.println("** Warning, line " + exception.getLineNumber() + ", uri " + exception.getSystemId()); //$NON-NLS-1$ //$NON-NLS-2$
						System.out.println("   " + exception.getMessage()); //$NON-NLS-1$
					}
				};

			reader.setErrorHandler(errorHandler);

			/* Set my content handler */
			XmlContentHandler c = new XmlContentHandler(factory, context);
			reader.setContentHandler(c);

			/* Do it */
			reader.parse(source);

			return c.getRootElement();
		} catch (SAXParseException e) {
			XMLParseException ex = new XMLParseException(e.getLocalizedMessage()
					, e.getLineNumber(), e.getColumnNumber());

			return new ErrorPage(file, ex);
		} catch (SAXException e) {
			Exception t = e.getException();

			if (t instanceof XMLParseException) {
				XMLParseException ex = (XMLParseException) t;

				return new ErrorPage(file, ex);
			} else {
				XMLParseException ex = new XMLParseException(e.getLocalizedMessage());

				return new ErrorPage(file, ex);
			}
		} catch (ProgressMonitorInputStream.CancelledByUserException e) {
			/* User Cancelled the operation */
			return null;
		} catch (java.io.IOException e) {
			XMLParseException ex = new XMLParseException(e.getLocalizedMessage());

			return new ErrorPage(file, ex);
		} catch (XMLParseException e) {
			return new ErrorPage(file, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (java.io.IOException e) {
				// a failure while closing is reported like any other I/O error
				XMLParseException ex = new XMLParseException(e.getLocalizedMessage());

				return new ErrorPage(file, ex);
			}
		}
	}

	/** Returns the parse error message if the document is an error page, otherwise null. */
	public static String getParsingErrorMessage(IXmlDocument page) {
		String msg = null;

		if (page instanceof ErrorPage) {
			msg = ((ErrorPage) page).getCause();
		}

		return msg;
	}
}
