/*
 * Builds and holds the root of a parsed .gep document. The nested Factory registers sub-factories
 * for the Pages, StyleSheets, DocumentProperties, Masters and Colors subtrees, and pages are
 * collected through addPage. validate later derives name, title and subtitle from
 * DocumentProperties and replaces the children with the collected pages, so getPage and
 * getPageCount see only pages. Style sheets, masters and colors are indexed into maps on first
 * request. Font height, font style and horizontal alignment are resolved by getStyle, which
 * searches a shape, then a fallback node, then a chain of style sheets named by attributes.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.data.IPageData;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;

/**
 * Job: Holds and returns configuration information and
 * all the pages and shapes within the .gep file.
 * <br>
 * Input: The .gep file.
 */
class VisioDocument extends AbstractRoot {
	/**
	 * Packaging specific tags
	 */
	private final static String DocumentProperties = "DocumentProperties"; //$NON-NLS-1$
	private final static String Title = "Title"; //$NON-NLS-1$
	private final static String Subject = "Subject"; //$NON-NLS-1$
	private final static String Desc = "Desc"; //$NON-NLS-1$

	/**
	 * VisioDocument/StyleSheets specific tags
	 */
	final static String TextStyle = "TextStyle"; //$NON-NLS-1$
	final static String FillStyle = "FillStyle"; //$NON-NLS-1$
	private final static String StyleSheets = "StyleSheets"; //$NON-NLS-1$
	private final static String StyleSheet = "StyleSheet"; //$NON-NLS-1$
	private final static String Size = "Size"; //$NON-NLS-1$
	final static String Style = "Style"; //$NON-NLS-1$

	/**
	 * Master/Stencil specific tags
	 */
	final static String NameU = "NameU"; //$NON-NLS-1$
	final static String ID = "ID"; //$NON-NLS-1$ // also used in VisioDocument/StyleSheets
	private final static String PageSheet = "PageSheet"; //$NON-NLS-1$

	/**
	 * Shape/Style specific tags
	 */
	final static String Char = "Char"; //$NON-NLS-1$
	private final static String Masters = "Masters"; //$NON-NLS-1$
	final static String Master = "Master"; //$NON-NLS-1$
	private final static String Para = "Para"; //$NON-NLS-1$
	private final static String HorzAlign = "HorzAlign"; //$NON-NLS-1$

	/**
	 * Color table specific tags
	 */
	private final static String Colors = "Colors"; //$NON-NLS-1$
	final static String Color = "Color"; //$NON-NLS-1$
	final static String IX = "IX"; //$NON-NLS-1$
	private final static String ColorEntry = "ColorEntry"; //$NON-NLS-1$

	/**
	 * Text-only leaf factory shared by the Char, Para and property factories, so values such as
	 * Size or HorzAlign are read as plain text nodes.
	 */
	static IXmlDocumentElementFactory valueFactory =
		ArbitraryXmlTextNode.factory;

	static IXmlDocumentElementFactory propFactory =
		new VisioArbitraryXmlNode.Factory(false, new String[] {},
			new String[] { "Label", //$NON-NLS-1$
				"Value" }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
				valueFactory, valueFactory });
	/**
	 * Char children of a style sheet keep only Size, Style and Color values; getFontHeight and
	 * getFontStyle read Size and Style from them.
	 */
	static IXmlDocumentElementFactory charFactory =
		new VisioArbitraryXmlNode.Factory(false, new String[] {},
			new String[] { "Size", "Style", "Color" }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				valueFactory, valueFactory, valueFactory });
	/**
	 * Para children keep only HorzAlign, which getHorizontalAlign reads.
	 */
	static IXmlDocumentElementFactory paraFactory =
		new VisioArbitraryXmlNode.Factory(false, new String[] {},
			new String[] { "HorzAlign" }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
				valueFactory });
	static IXmlDocumentElementFactory factory = new Factory();

	/**
	 * Node type whose factory drops elements marked as deleted.
	 */
	static class VisioArbitraryXmlNode extends ArbitraryXmlNode {
		/**
		 * Final constructor. This should only be called by createXmlDocumentElement()
		 * @param tag the tag of this node
		 * @param f the factory used to creation this object
		 */
		private VisioArbitraryXmlNode(String tag, Factory f) {
			super(tag, f);
		}

		static class Factory extends ArbitraryXmlNode.Factory {
			Factory(boolean textNode, String[] attNames,
				String[] childrenNames, IXmlDocumentElementFactory[] factories) {
				super(textNode, attNames, childrenNames, factories);
			}

			Factory(boolean textNode, String[] attNames) {
				super(textNode, attNames);
			}

			Factory(boolean textNode) {
				super(textNode);
			}

			@Override
			public IXmlDocumentElement createXmlDocumentElement(String tag,
				AttributeMap att, ParserContext context)
				throws XMLParseException {
				// An element whose Del attribute equals "1" yields null instead of a node; any
				// other value, or no Del attribute, is built by the inherited factory.
				String v = Validator.asString.getAttribute("Del", null, att); //$NON-NLS-1$
				if ((v != null) && (v.compareTo("1") == 0)) { //$NON-NLS-1$
					// ignore this node
					return null;
				}
				return super.createXmlDocumentElement(tag, att, context);
			}

			@Override
			protected AbstractXmlNode createXmlDocumentElement(String tag) {
				return new VisioArbitraryXmlNode(tag, this);
			}
		}
	}

	private String name;
	private String subtitle;
	private String title;
	/**
	 * Each map stays null until its getter (or getColor, for colors) first builds it from the
	 * children, keyed by an ID or IX attribute or by position.
	 */
	HashMap<String, GenericXmlNode> styleSheets = null;
	HashMap<String, GenericXmlNode> masters = null;
	HashMap<String, GenericXmlNode> colors = null;
	/**
	 * Pages in the order addPage received them; validate copies them into children.
	 */
	ArrayList<IXmlDocumentElement> pages = new ArrayList<IXmlDocumentElement>(7);

	/**
	 * Private constructor, for use by the Factory
	 *
	 */
	private VisioDocument() {
		super();
	}

	@Override
	protected void parseAttributes(AttributeMap att, ParserContext context)
		throws XMLParseException {
		super.parseAttributes(att, context);
		att.touchAll();

		// Only a VisioParserContext records this document; other context types leave it
		// unregistered.
		if (context instanceof VisioParserContext) {
			((VisioParserContext) context).setVisioDocument(this);
		}
	}

	@Override
	public void validate(ParserContext context) throws XMLParseException {
		// Title fills name, Subject fills title and Desc fills subtitle, each only when that child
		// exists as a text node.
		IXmlDocumentElement docProperties = getChildByName(DocumentProperties);

		if ((docProperties != null) && docProperties instanceof GenericXmlNode) {
			GenericXmlNode docProps = (GenericXmlNode) docProperties;
			IXmlDocumentElement titleNode = docProps.getChildByName(Title);

			if ((titleNode != null) &&
					(titleNode instanceof AbstractXmlTextNode)) {
				name = ((AbstractXmlTextNode) titleNode).getText();
			}

			IXmlDocumentElement subjectNode = docProps.getChildByName(Subject);

			if ((subjectNode != null) &&
					(subjectNode instanceof AbstractXmlTextNode)) {
				title = ((AbstractXmlTextNode) subjectNode).getText();
			}

			IXmlDocumentElement descNode = docProps.getChildByName(Desc);

			if ((descNode != null) && (descNode instanceof AbstractXmlTextNode)) {
				subtitle = ((AbstractXmlTextNode) descNode).getText();
			}
		}

		// Without a usable Title, the file name minus its last extension is used: "demo.gep" gives
		// i=4 and "demo", "a.b.gep" gives "a.b", and ".gep" gives i=0, so the whole name is kept.
		if ((name == null) || (name.length() == 0)) {
			name = context.getFilename().getName();

			int i = name.lastIndexOf('.');

			if (i > 0) {
				name = name.substring(0, i);
			}
		}

		// A missing or empty Subject makes the title repeat the name.
		if ((title == null) || (title.length() == 0)) {
			title = name;
		}

		// Replaces every parsed child with the collected pages, so page index 0 is the first page
		// added.
		children.clear();

		if (pages != null) {
			children.addAll(pages);
		}
	}

	private String getTextStyle(int id, String aspectName, String styleName,
		GenericXmlNode shape, GenericXmlNode defaultStyleSheet,
		GenericXmlNode stencil) {
		return getStyle(id, TextStyle, aspectName, styleName, shape,
			defaultStyleSheet, stencil);
	}

	int getFontHeight(int id, GenericXmlNode shape,
		GenericXmlNode defaultStyleSheet, GenericXmlNode stencil) {
		// The Size text is multiplied by 72 and rounded: "0.1111" gives 7.9992, then 8, and
		// "0.125" gives 9. Missing, empty or unparsable text leaves the default of 8.
		String style = getTextStyle(id, Char, Size, shape, defaultStyleSheet,
				stencil);
		int fontSize = 8;

		try {
			if ((style != null) && (style.length() > 0)) {
				double d = Double.parseDouble(style) * 72.0;
				fontSize = (int) Math.round(d);
			}
		} catch (Exception e) {
			// Invalid format
		}

		return fontSize;
	}

	int getFontStyle(int id, GenericXmlNode shape,
		GenericXmlNode defaultStyleSheet, GenericXmlNode stencil) {
		// Style text is parsed as an integer; missing or non-numeric text gives 0.
		String style = getTextStyle(id, Char, Style, shape, defaultStyleSheet,
				stencil);
		int fontStyle = 0;

		try {
			if ((style != null) && (style.length() > 0)) {
				fontStyle = Integer.parseInt(style);
			}
		} catch (Exception e) {
			// Invalid format
		}

		return fontStyle;
	}

	int getHorizontalAlign(int id, GenericXmlNode shape,
		GenericXmlNode defaultStyleSheet, GenericXmlNode stencil) {
		// Note that default style sheet is ignored for horizontal align
		String style = getTextStyle(id, Para, HorzAlign, shape, defaultStyleSheet, null);
		// The stencil argument is replaced with null, so the last fallback comes only from a
		// TextStyle attribute on the shape or on the default style sheet. A value of 1 becomes
		// SWT.CENTER and 2 becomes SWT.RIGHT; 0 and other numbers come back unchanged, and
		// unparsable text gives 0.
		int horzAlign = 0;

		try {
			if ((style != null) && (style.length() > 0)) {
				horzAlign = Integer.parseInt(style);

				if (horzAlign == 1) {
					horzAlign = SWT.CENTER;
				} else if (horzAlign == 2) {
					horzAlign = SWT.RIGHT;
				}
			}
		} catch (Exception e) {
			// Invalid format
		}

		return horzAlign;
	}

	GenericXmlNode getStyleSheet(GenericXmlNode shape,
		GenericXmlNode defaultStyleSheet) {
		// The default comes back when the shape is null, has no PageSheet, or its PageSheet has no
		// TextStyle. A TextStyle naming an unknown sheet returns null, not the default.
		GenericXmlNode styleSheet = defaultStyleSheet;

		if (shape != null) {
			IXmlDocumentElement pageSheet = shape.getChildByName(PageSheet);

			if ((pageSheet != null) && (pageSheet instanceof GenericXmlNode)) {
				GenericXmlNode ps = (GenericXmlNode) pageSheet;
				String tag = ps.getAttributeByName("TextStyle"); //$NON-NLS-1$

				if ((tag != null) && (tag.length() > 0)) {
					styleSheet = getStyleSheets().get(tag);
				}
			}
		}

		return styleSheet;
	}

	/**
	 * Searches first the top node's aspect child at position id, then the middle node's aspect
	 * child. After that it recurses into a style sheet named by the tag attribute (such as
	 * TextStyle) of top, else of middle, else into bottom itself. In each node the aspect (Char or
	 * Para) must be a collection holding a text child named styleName; null comes back when no
	 * level has it.
	 */
	String getStyle(int id, String tag, String aspectName, String styleName,
		GenericXmlNode top, GenericXmlNode middle, GenericXmlNode bottom) {
		boolean bottomStyleRemoved = false;

		if (top != null) {
			IXmlDocumentElement styleAspect = top.getChildByName(aspectName, id);

			if ((styleAspect != null) &&
					(styleAspect instanceof AbstractXmlCollection)) {
				IXmlDocumentElement styleNode = ((AbstractXmlCollection) styleAspect).getChildByName(styleName);

				if ((styleNode != null) &&
						(styleNode instanceof AbstractXmlTextNode)) {
					// A deleted value on top skips the middle node's value but not the style-sheet
					// fallback below.
					bottomStyleRemoved = (styleNode instanceof AbstractVisioElement)
						&& ((AbstractVisioElement) styleNode).isDeleted();

					if (!bottomStyleRemoved) {
						return ((AbstractXmlTextNode) styleNode).getText();
					}
				}
			}
		}

		if ((middle != null) && !bottomStyleRemoved) {
			IXmlDocumentElement styleAspect = middle.getChildByName(aspectName);

			if ((styleAspect != null) &&
					(styleAspect instanceof AbstractXmlCollection)) {
				IXmlDocumentElement styleNode = ((AbstractXmlCollection) styleAspect).getChildByName(styleName);

				if ((styleNode != null) &&
						(styleNode instanceof AbstractXmlTextNode)) {
					return ((AbstractXmlTextNode) styleNode).getText();
				}
			}
		}

		// The top node's attribute is checked after the middle's, so it wins: middle TextStyle="2"
		// and top TextStyle="5" resolve to sheet 5. Names absent from styleSheets leave bottom
		// unchanged.
		if (middle != null) {
			String style = middle.getAttributeByName(tag);

			if ((style != null) && (style.length() > 0) &&
					styleSheets.containsKey(style)) {
				bottom = styleSheets.get(style);
			}
		}

		if (top != null) {
			String style = top.getAttributeByName(tag);

			if ((style != null) && (style.length() > 0) &&
					styleSheets.containsKey(style)) {
				bottom = styleSheets.get(style);
			}
		}

		if (bottom != null) {
			// The recursive call passes no middle or bottom, so each step follows only that
			// sheet's own tag attribute to a further sheet.
			return getStyle(id, tag, aspectName, styleName, bottom, null, null);
		}

		return null;
	}

	/**
	 * Always null for this document type.
	 */
	public IPageData getFlyoutPage() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPageData getPage(int pageNumber) {
		// Reads children, which validate fills with the pages.
		return (IPageData) children.get(pageNumber);
	}

	public int getPageCount() {
		return children.size();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getTagName() {
		return "gep"; //$NON-NLS-1$
	}

	@Override
	protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
		// Writes name, title, subtitle and the context's version number ahead of the inherited
		// attributes.
		sb.append(context.toAttributeString("name", name)); //$NON-NLS-1$
		sb.append(context.toAttributeString("title", title)); //$NON-NLS-1$
		sb.append(context.toAttributeString("subtitle", subtitle)); //$NON-NLS-1$
		sb.append(context.toAttributeString("version", Integer.toString(context.getVersionNumber()))); //$NON-NLS-1$
		super.addAttributesStrings(sb, context);
	}

	/**
	 * Keys each child of the named collection by its id attribute, or by its position when that
	 * attribute is missing or empty; the first child wins a duplicate key. For example, IDs "3",
	 * none, "3" give key "3" to the first child and key "1" to the second, and the third is
	 * dropped. A missing or non-collection child gives an empty map, and each entry is cast to
	 * GenericXmlNode.
	 */
	private HashMap<String, GenericXmlNode> getChildrenByName(String childrenName,
		String id) {
		HashMap<String, GenericXmlNode> map = new HashMap<String, GenericXmlNode>();
		IXmlDocumentElement c = getChildByName(childrenName);

		if ((c != null) && (c instanceof AbstractXmlCollection)) {
			int index = 0;

			for (IXmlDocumentElement master : ((AbstractXmlCollection) c).children) {
				GenericXmlNode visioElement = (GenericXmlNode) master;
				String key = visioElement.getAttributeByName(id);

				if ((key == null) || (key.length() == 0)) {
					key = Integer.toString(index);
				}

				if (!map.containsKey(key)) {
					map.put(key, visioElement);
				}

				++index;
			}
		}

		return map;
	}

	/**
	 * Built once and reused; later changes to the children do not refresh it.
	 */
	HashMap<String, GenericXmlNode> getStyleSheets() {
		if (styleSheets == null) {
			styleSheets = getChildrenByName(StyleSheets, ID);
		}

		return styleSheets;
	}

	HashMap<String, GenericXmlNode> getMasters() {
		if (masters == null) {
			masters = getChildrenByName(Masters, ID);
		}

		return masters;
	}

	/**
	 * A null or empty id returns null without building the masters map.
	 */
	GenericXmlNode getMaster(String id) {
		if ((id != null) && (id.length() > 0)) {
			return getMasters().get(id);
		}

		return null;
	}

	/**
	 * Null, empty, or values starting with # or 0x pass through unchanged. Other text must parse
	 * as an integer, or NumberFormatException propagates. A negative index, or one missing from
	 * the ColorEntry map or not a text node, returns the "#0000" fallback.
	 */
	String getColor(String ix) {
		if ((ix == null) || (ix.length() == 0) || ix.startsWith("#") || //$NON-NLS-1$
				ix.startsWith("0x")) { //$NON-NLS-1$
			return ix;
		}

		if (Integer.parseInt(ix) >= 0) {
			if (colors == null) {
				colors = getChildrenByName(Colors, IX);
			}

			IXmlDocumentElement color = colors.get(ix);

			if ((color != null) && color instanceof AbstractXmlTextNode) {
				return ((AbstractXmlTextNode) color).getText();
			}
		}

		return "#0000"; //$NON-NLS-1$
	}

	/**
	 * The order of calls sets the page order, since validate copies the list as is.
	 */
	void addPage(IXmlDocumentElement page) {
		pages.add(page);
	}

	/**
	 * Each addXmlElementFactory call maps a child tag of the root to the factory for that subtree.
	 * Nested ArbitraryXmlNode factories list the attribute names they keep and their child tags
	 * with matching factories.
	 */
	private static class Factory extends AbstractXmlCollection.Factory {
		Factory() {
			addXmlElementFactory("Pages", //$NON-NLS-1$
				new ArbitraryXmlNode.Factory(false, new String[] {},
					new String[] { "Page" }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
						VisioPage.factory }));
			// Style sheets keep ID, which getStyleSheets keys on, and TextStyle, which getStyle
			// follows to another sheet.
			addXmlElementFactory(StyleSheets,
				new ArbitraryXmlNode.Factory(false, new String[] {},
					new String[] { StyleSheet }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
						new ArbitraryXmlNode.Factory(false, new String[] {
								ID, TextStyle }, new String[] { Char,
								Para }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
								charFactory, paraFactory }) }));
			addXmlElementFactory(DocumentProperties,
				new ArbitraryXmlNode.Factory(false, new String[] {},
					new String[] { Title, Subject, Desc },
					new IXmlDocumentElementFactory[] { valueFactory,
						valueFactory, valueFactory }));
			// Masters keep ID and NameU, parse their Shapes through Shapes.factory, and keep a
			// PageSheet with TextStyle and FillStyle; getStyleSheet reads TextStyle from such a
			// PageSheet.
			addXmlElementFactory(Masters,
				new ArbitraryXmlNode.Factory(false, new String[] {},
					new String[] { Master }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
						new ArbitraryXmlNode.Factory(false, new String[] {
								ID, NameU }, new String[] {
								"Shapes", PageSheet }, //$NON-NLS-1$
							new IXmlDocumentElementFactory[] { //$NON-NLS-1$
								Shapes.factory,
								new ArbitraryXmlNode.Factory(false,
									new String[] { TextStyle, FillStyle }) }) }));
			// Each ColorEntry is a text node keyed by IX, which getColor looks up.
			addXmlElementFactory(Colors,
				new ArbitraryXmlNode.Factory(false, new String[] {},
					new String[] { ColorEntry }, new IXmlDocumentElementFactory[] { //$NON-NLS-1$
						new ArbitraryXmlNode.Factory(true, new String[] { IX }) }));
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tag) {
			return new VisioDocument();
		}

		@Override
		public IXmlDocumentElementFactory getFactory(String tag,
			AttributeMap att, IXmlDocumentElement parent, ParserContext context)
			throws XMLParseException {
			// Any XMLParseException from the inherited lookup becomes a null factory instead of
			// propagating.
			try {
				return super.getFactory(tag, att, parent, context);
			} catch (XMLParseException e) {
				return null;
			}
		}
	}
}
