/*
 * Turns each parsed Visio page into a graphics page of controls. When validate runs, after the
 * page's children have been read, it names the new page from NameU or else Name and reads the page
 * height. It then asks createControl to map every shape and adds the results to the document held
 * by the parser context. The context must be a VisioParserContext with its document set.
 */
package com.ti.ccstudio.grace.internal.parser;

/**
 * A &lt;Page&gt; of a Visio document.  When read, its shapes whose master names a
 * control (e.g. "Check Box") become the controls of a graphics &lt;page&gt;; their
 * properties become the controls' attributes, and their position and size (in
 * inches, from the bottom left) become pixels at 96 DPI from the top left.
 */
class VisioPage extends ArbitraryXmlNode {

	private static final double DPI = 96.0;

	static IXmlDocumentElementFactory factory = new Factory();

	private VisioPage(String tag, Factory factory) {
		super(tag, factory);
	}

	@Override
	public void validate(ParserContext context) throws XMLParseException {
		super.validate(context);
		VisioDocument document = ((VisioParserContext) context).getVisioDocument();
		Page page = new Page("page");
		String name = getAttributeByName("NameU");
		page.setName(name != null ? name : getAttributeByName("Name"));
		// Read before the shapes because every control's top is measured down from it; a page
		// without a height gives 0.
		double pageHeight = getPageHeight();
		IXmlDocumentElement shapes = getChildByName("Shapes");
		if (shapes instanceof Shapes) {
			for (GenericXmlNode shape : ((Shapes) shapes).getShapes()) {
				IXmlDocumentElement control = createControl(shape, document, pageHeight, context);
				if (control != null) {
					page.addChild(control);
				}
			}
		}
		document.addPage(page);
	}

	private double getPageHeight() {
		IXmlDocumentElement sheet = getChildByName("PageSheet");
		if (sheet instanceof AbstractXmlCollection) {
			IXmlDocumentElement props = ((AbstractXmlCollection) sheet).getChildByName("PageProps");
			if (props instanceof AbstractXmlCollection) {
				IXmlDocumentElement height = ((AbstractXmlCollection) props).getChildByName("PageHeight");
				if (height instanceof AbstractVisioElement) {
					return ((AbstractVisioElement) height).getNumber(0);
				}
			}
		}
		return 0;
	}

	/**
	 * Rounds to whole pixels, e.g. 1.5 inches gives 144.
	 */
	private static String pixels(double inches) {
		return Long.toString(Math.round(inches * DPI));
	}

	private IXmlDocumentElement createControl(GenericXmlNode shape, VisioDocument document, double pageHeight,
			ParserContext context) throws XMLParseException {
		GenericXmlNode master = document.getMaster(shape.getAttributeByName("Master"));
		// A shape drawn from a master takes its type from the master's NameU; otherwise the
		// shape's own NameU is used.
		String type = master != null ? master.getAttributeByName(VisioDocument.NameU) : shape.getAttributeByName("NameU");
		if (type == null || !Control.isVisioControl(type)) {
			return null;
		}
		VdxAttributeMap attributes = new VdxAttributeMap(shape, type);
		double width = Shapes.getCell(shape, "Width", 0);
		double height = Shapes.getCell(shape, "Height", 0);
		// The pin is offset by the shape's local pin, which defaults to the centre; e.g. PinX 2,
		// Width 1 and no LocPinX give a left edge of 1.5 inches.
		double left = Shapes.getCell(shape, "PinX", 0) - Shapes.getCell(shape, "LocPinX", width / 2);
		double bottom = Shapes.getCell(shape, "PinY", 0) - Shapes.getCell(shape, "LocPinY", height / 2);
		attributes.createAttribute("left", pixels(left));
		// Visio's y grows upward, so the top is the page height less the shape's top edge; e.g.
		// page 11, bottom 9 and height 1 give 1 inch, or 96 pixels.
		attributes.createAttribute("top", pixels(pageHeight - bottom - height));
		attributes.createAttribute("width", pixels(width));
		attributes.createAttribute("height", pixels(height));
		String text = Shapes.getShapeText(shape);
		// Shape text becomes the label only when the properties gave none.
		if (text != null && attributes.getNamedItem("label") == null) {
			attributes.createAttribute("label", text);
		}
		return Control.createVisioControl(type, attributes, context);
	}

	private static class Factory extends ArbitraryXmlNode.Factory {
		Factory() {
			super(false, new String[] { "ID", "NameU", "Name" }, new String[] { "Shapes", "PageSheet" },
					new IXmlDocumentElementFactory[] { Shapes.factory,
							new ArbitraryXmlNode.Factory(false, new String[] {}, new String[] { "PageProps" },
									new IXmlDocumentElementFactory[] { new ArbitraryXmlNode.Factory(false,
											new String[] {}, new String[] { "PageWidth", "PageHeight" },
											new IXmlDocumentElementFactory[] { AbstractVisioElement.cellFactory,
													AbstractVisioElement.cellFactory }) }) });
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new VisioPage(tagName, this);
		}
	}
}
