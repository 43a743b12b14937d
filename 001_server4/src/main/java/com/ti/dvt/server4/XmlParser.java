/*
 * Parses a whole XML string with the JDK's default DOM builder and returns its root element
 * wrapped in a NodeList of exactly one item, so callers that walk a NodeList can take the document
 * directly.
 */
package com.ti.dvt.server4;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {

	/**
	 * Parses XML text into a list holding its document element.
	 */
	public static NodeList parseXML(String xmlText) {
		final Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xmlText))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't parse the XML: " + e.getMessage(), e);
		}
		return new NodeList() {
			public Node item(int index) {
				// Any index other than 0 yields null, matching the fixed length of 1.
				return index == 0 ? root : null;
			}

			public int getLength() {
				return 1;
			}
		};
	}
}
