/*
 * Declares which parts of a Visio shapes list are read and offers lookups on them. The nested
 * factories accept each Shape with a few attributes and its XForm, Prop, Text, Char and Para
 * children. Within XForm only the six position cells are kept, each read by the shared cell
 * factory. Once the list is parsed, getShapes lists the shapes, and the static helpers read one
 * shape's text or a numeric XForm cell, falling back to null or a default when a part is absent.
 */
package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayList;

/**
 * The &lt;Shapes&gt; of a Visio page or master: each &lt;Shape&gt; with its
 * position (&lt;XForm&gt;), properties (&lt;Prop&gt;), text and text style.
 */
class Shapes extends ArbitraryXmlNode {

	static final String XFORM = "XForm";

	private static final String[] CELLS = { "PinX", "PinY", "Width", "Height", "LocPinX", "LocPinY" };

	private static IXmlDocumentElementFactory[] cellFactories() {
		IXmlDocumentElementFactory[] factories = new IXmlDocumentElementFactory[CELLS.length];
		// Child names pair by index with factories, so this array must be as long as CELLS.
		java.util.Arrays.fill(factories, AbstractVisioElement.cellFactory);
		return factories;
	}

	/**
	 * Names and factories pair by index: XForm with the cell-only factory, Prop with the property
	 * factory, Text with a plain arbitrary-node factory, then Char and Para with theirs.
	 */
	static final IXmlDocumentElementFactory shapeFactory = new VisioDocument.VisioArbitraryXmlNode.Factory(false,
			new String[] { "ID", "NameU", "Name", "Master", "Type" },
			new String[] { XFORM, "Prop", "Text", VisioDocument.Char, "Para" },
			new IXmlDocumentElementFactory[] {
					new ArbitraryXmlNode.Factory(false, new String[] {}, CELLS, cellFactories()),
					VisioDocument.propFactory, new ArbitraryXmlNode.Factory(true), VisioDocument.charFactory,
					VisioDocument.paraFactory });

	static IXmlDocumentElementFactory factory = new Factory();

	private Shapes(String tag, Factory factory) {
		super(tag, factory);
	}

	/** @return the shapes, in document order */
	ArrayList<GenericXmlNode> getShapes() {
		ArrayList<GenericXmlNode> shapes = new ArrayList<GenericXmlNode>();
		for (IXmlDocumentElement child : children) {
			// Only generic nodes count as shapes; any other child is left out.
			if (child instanceof GenericXmlNode) {
				shapes.add((GenericXmlNode) child);
			}
		}
		return shapes;
	}

	/** @return the text of a shape's &lt;Text&gt;, trimmed, or null */
	static String getShapeText(GenericXmlNode shape) {
		IXmlDocumentElement text = shape.getChildByName("Text");
		if (!(text instanceof AbstractXmlCollection)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (IXmlDocumentElement part : ((AbstractXmlCollection) text).children) {
			if (part instanceof AbstractXmlTextNode) {
				sb.append(((AbstractXmlTextNode) part).getText());
			}
		}
		String result = sb.toString().trim();
		// Text made only of whitespace counts as absent.
		return result.length() == 0 ? null : result;
	}

	/** @return the value of a cell of a shape's &lt;XForm&gt;, or {@code defaultValue} */
	static double getCell(GenericXmlNode shape, String name, double defaultValue) {
		IXmlDocumentElement xform = shape.getChildByName(XFORM);
		if (xform instanceof AbstractXmlCollection) {
			IXmlDocumentElement cell = ((AbstractXmlCollection) xform).getChildByName(name);
			if (cell instanceof AbstractVisioElement) {
				return ((AbstractVisioElement) cell).getNumber(defaultValue);
			}
		}
		return defaultValue;
	}

	private static class Factory extends ArbitraryXmlNode.Factory {
		Factory() {
			super(false, new String[] {}, new String[] { "Shape" }, new IXmlDocumentElementFactory[] { shapeFactory });
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Shapes(tagName, this);
		}
	}
}
