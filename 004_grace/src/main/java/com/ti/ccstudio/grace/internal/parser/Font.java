/*
 * Describes a font element. It reads the name, height, bold and italic from XML attributes, writes
 * them back as XML attributes or inline CSS, and sets the matching font as active in the widget
 * factory context. The nested Attributes object holds the values for all three paths, and the
 * outer node forwards to it after its superclass. Height is stored as pitchSize, where 0 stands
 * for the default of 8.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

class Font extends AbstractXmlNode
{
    public static class Attributes
    {
        static final String FONTNAME = "fontname"; //$NON-NLS-1$

        static final String FONTHEIGHT = "fontHeight"; //$NON-NLS-1$

        static final String BOLD = "bold"; //$NON-NLS-1$

        static final String ITALIC = "italic"; //$NON-NLS-1$

        static final int DEFAULT_FONT_HEIGHT = 8;

		protected String fontName;

		// 0 stands for the default font height
		private int pitchSize;

		protected boolean bold;

        protected boolean italic;

		protected void parseAttributes(AttributeMap attributeMap)
            throws XMLParseException
        {
            this.fontName = Validator.asString.getAttribute(FONTNAME, null,
                    attributeMap);
            // A missing fontHeight reads as "0", which is the default.
            this.pitchSize = (int) Validator.asInteger.getAttribute(FONTHEIGHT,
                    "0", attributeMap);
            this.bold = Validator.asBoolean.getAttribute(BOLD, "false",
                    attributeMap);
            this.italic = Validator.asBoolean.getAttribute(ITALIC, "false",
                    attributeMap);
		}

		protected void addAttributesStrings(StringBuilder buffer, ParserContext context)
        {
			// HTML mode writes CSS declarations and skips a null or empty font name.
			if(context.isHtmlFile())
			{
                if (this.fontName != null && this.fontName.length() != 0)
                {
					buffer.append(" font-family: "); //$NON-NLS-1$
					buffer.append(this.fontName);
					buffer.append(";"); //$NON-NLS-1$
				}
                // HTML emits a size only when one was set; e.g. pitchSize 12 gives " font-size:
                // 12pt;".
                if (this.pitchSize != 0)
                {
					buffer.append(" font-size: "); //$NON-NLS-1$
					buffer.append((this.pitchSize == 0) ? DEFAULT_FONT_HEIGHT : this.pitchSize);
					buffer.append("pt;"); //$NON-NLS-1$
				}
                if(this.bold)
				{
					buffer.append(" font-weight: "); //$NON-NLS-1$
					buffer.append("bold"); //$NON-NLS-1$
					buffer.append(";"); //$NON-NLS-1$
				}
                if (this.italic)
                {
					buffer.append(" font-style: "); //$NON-NLS-1$
					buffer.append("italic"); //$NON-NLS-1$
					buffer.append(";"); //$NON-NLS-1$
				}
			}
			else
			{
                // Outside HTML the font name is always handed to toAttributeString, even when
                // null.
                buffer.append(context.toAttributeString(FONTNAME, this.fontName));
                // Heights of 0 and 8 are both omitted in XML, so a font constructed with an
                // explicit 8 is written without fontHeight and reads back as 0.
                if (this.pitchSize != DEFAULT_FONT_HEIGHT && this.pitchSize != 0)
				{
                    buffer
                            .append(context.toAttributeString(FONTHEIGHT,
                                    Integer.toString(this.pitchSize)));
				}
                if (this.bold)
				{
                    buffer.append(context.toAttributeString(BOLD, "true")); //$NON-NLS-1$
				}
                if (this.italic)
				{
                    buffer.append(context.toAttributeString(ITALIC, "true")); //$NON-NLS-1$
				}
			}
        }

        public int getFontHeight()
        {
            return (this.pitchSize == 0) ? DEFAULT_FONT_HEIGHT : this.pitchSize;
        }

        /**
         * 8 is stored as 0 so the default keeps one representation: after setFontHeight(8),
         * getFontHeight() returns 8 and isFontHeightDefault() is true, while setFontHeight(12)
         * stores 12.
         */
        public void setFontHeight(int pitchSize)
        {
            this.pitchSize = (pitchSize == DEFAULT_FONT_HEIGHT) ? 0 : pitchSize;
        }

        public boolean isFontHeightDefault()
        {
            if (this.pitchSize == 0)
            {
                return true;
            }
            return false;
        }

	}

	Attributes fontAttributes = new Attributes();

	protected static class Factory extends AbstractXmlNode.Factory
	{
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName)
        {
			return new Font();
		}
	}

    final static Font.Factory factory = new Font.Factory();

	@Override
	protected void parseAttributes(AttributeMap attributeMap, ParserContext context) throws XMLParseException
    {
		super.parseAttributes(attributeMap, context);
		this.fontAttributes.parseAttributes(attributeMap);
    }

	@Override
	protected void addAttributesStrings(StringBuilder buffer, ParserContext context)
	{
		super.addAttributesStrings(buffer, context);
		this.fontAttributes.addAttributesStrings(buffer, context);
	}

	public void createWidgets(ParentWindowStack parentStack,  WidgetFactoryContext factoryContext)
	{
        // The raw pitchSize is passed, so createFont receives 0 for a default height rather than
        // 8.
        factoryContext.setActiveFont(factoryContext.createFont(this.fontAttributes.fontName,
                                                             this.fontAttributes.pitchSize,
                                                             this.fontAttributes.bold,
                                                             this.fontAttributes.italic));
	}

	protected Font()
	{}
	
	
	/**
	 * Stores the size as given, without the 8-to-0 mapping of setFontHeight.
	 */
	Font(String fontName, int fontSize, boolean isBold, boolean isItalic)
    {
        this.fontAttributes.fontName = fontName;
        this.fontAttributes.pitchSize = fontSize;
        this.fontAttributes.bold = isBold;
        this.fontAttributes.italic = isItalic;
    }

}
