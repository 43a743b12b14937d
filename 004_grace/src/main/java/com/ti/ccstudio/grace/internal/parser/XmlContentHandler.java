/*
 * Drives element creation during a SAX parse, keeping two stacks that move together: the factory
 * and the element of each open element. startElement finds the factory through the parent's
 * factory, creates and attaches the element, and pushes both. endElement pops both and validates
 * the element, so children are validated before their parent. Once an element is skipped,
 * skipDepth counts the nested tags so their end tags are ignored. Text inside a skipped element,
 * or outside any element, is dropped.
 */
package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayDeque;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the element tree of a document from SAX events: each element's factory
 * comes from its parent's factory (the document factory for the root); a null
 * factory or element skips the element with its subtree.
 */
class XmlContentHandler extends DefaultHandler {

	private final IXmlDocumentFactory documentFactory;

	private final ParserContext context;

	private final ArrayDeque<IXmlDocumentElementFactory> factories = new ArrayDeque<IXmlDocumentElementFactory>();

	private final ArrayDeque<IXmlDocumentElement> elements = new ArrayDeque<IXmlDocumentElement>();

	private IXmlDocumentElement root;

	/**
	 * Zero means not skipping; otherwise it is the nesting depth inside the skipped element.
	 */
	private int skipDepth = 0;

	private Locator locator;

	XmlContentHandler(IXmlDocumentFactory documentFactory, ParserContext context) {
		this.documentFactory = documentFactory;
		this.context = context;
	}

	/**
	 * @return the root element of the document
	 * @throws XMLParseException if the document has no root element
	 */
	IXmlDocument getRootElement() throws XMLParseException {
		if (root == null) {
			throw new XMLParseException("I could not find any element in this document.");
		}
		return root;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Parse errors travel out through SAXException, tagged with the parser's current position
	 * unless the error already carries one.
	 */
	private SAXException wrap(XMLParseException e) {
		if (locator != null) {
			e.setLocation(locator.getLineNumber(), locator.getColumnNumber());
		}
		return new SAXException(e);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (skipDepth > 0) {
			skipDepth++;
			return;
		}
		try {
			IXmlDocumentElement parent = elements.peek();
			IXmlDocumentFactory parentFactory = parent == null ? documentFactory : factories.peek();
			AttributeMap attributeMap = new SaxAttributeMap(attributes, qName);
			IXmlDocumentElementFactory factory = parentFactory.getFactory(qName, attributeMap,
					parent, context);
			IXmlDocumentElement element = factory == null ? null
					: factory.createXmlDocumentElement(qName, attributeMap, context);
			if (element == null) {
				// Starting at 1 lets the element's own end tag bring the count back to 0.
				skipDepth = 1;
				return;
			}
			if (parent == null) {
				root = element;
			} else {
				parent.addChild(element);
			}
			// Pushed only for created elements, so each end tag seen while not skipping has a pair
			// to pop.
			factories.push(factory);
			elements.push(element);
		} catch (XMLParseException e) {
			throw wrap(e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (skipDepth > 0) {
			skipDepth--;
			return;
		}
		try {
			factories.pop();
			elements.pop().validate(context);
		} catch (XMLParseException e) {
			throw wrap(e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (skipDepth > 0 || elements.isEmpty()) {
			return;
		}
		try {
			elements.peek().addText(new String(ch, start, length));
		} catch (XMLParseException e) {
			throw wrap(e);
		}
	}
}
