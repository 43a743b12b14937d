/*
 * Holds the foreground, background and fill colours of a colour element, reads them from XML
 * attributes, writes them back either as XML attributes or as inline CSS declarations, and pushes
 * them into the widget factory context. The nested Attributes object owns the three values and is
 * shared by parsing, serialisation and widget creation. The outer node only forwards to it, after
 * its superclass has done its own part. A null field means the attribute was absent, while the
 * shared DefaultColor instance means the attribute said "default", and every check for the latter
 * compares by reference.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ColorRegistry;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

class Color extends AbstractXmlNode
{
    public static class Attributes
    {
        static final String FOREGROUND = "foreground";

        static final String BACKGROUND = "background";

        static final String FILL = "fill";

        static final String DEFAULT = "default";

        /**
         * For each of the three colours, null means not specified and a reference to DefaultColor
         * means the literal "default".
         */
        private java.awt.Color foreground;

        private java.awt.Color background;

        private java.awt.Color fill;

        /**
         * Fully transparent black used only as a marker; because checks use ==, a separately built
         * Color(0, 0, 0, 0) is treated as an ordinary colour.
         */
        static final java.awt.Color DefaultColor = new java.awt.Color(0, 0, 0, 0);

        protected void parseAttributes(AttributeMap attributeMap)
            throws XMLParseException
        {
            this.foreground = Validator.asColor.getAttribute(FOREGROUND, null, attributeMap);
            this.background = Validator.asColor.getAttribute(BACKGROUND, null, attributeMap);
            this.fill = Validator.asColor.getAttribute(FILL, null, attributeMap);
        }

        void addAttributesStrings(StringBuilder buffer, ParserContext context)
        {
    		// In HTML mode, null and DefaultColor both emit nothing, so the page keeps its
    		// inherited styling, and every other colour becomes one CSS declaration.
    		if(context.isHtmlFile())
    		{
    			if(this.foreground != null && this.foreground != DefaultColor)
    			{
    				buffer.append(" color: ");
    				buffer.append(ColorRegistry.toString(this.foreground));
    				buffer.append(";");
    			}
    			if(this.background != null && this.background != DefaultColor)
    			{
    				buffer.append(" background-color: ");
    				buffer.append(ColorRegistry.toString(this.background));
    				buffer.append(";");
    			}
    			else
    				if(this.fill != null && this.fill != DefaultColor)
        			{
        				buffer.append(" background-color: ");
        				buffer.append(ColorRegistry.toString(this.fill));
        				buffer.append(";");
        			}
    		}
    		else
    		{
    			// Outside HTML each present colour is written back as an attribute, with
    			// DefaultColor written as the word "default" so it survives a parse and serialise
    			// round trip.
    			if (this.foreground != null)
    			{
    				buffer.append(context.toAttributeString(FOREGROUND, (this.foreground == DefaultColor)? DEFAULT : ColorRegistry.toString(this.foreground)));
    			}
	
    			if (this.background != null)
    			{
    				buffer.append(context.toAttributeString(BACKGROUND, (this.background == DefaultColor)? DEFAULT : ColorRegistry.toString(this.background)));
    			}
	
    			if (this.fill != null)
    			{
    				buffer.append(context.toAttributeString(FILL, (this.fill == DefaultColor)? DEFAULT : ColorRegistry.toString(this.fill)));
    			}
    		}
        }

        /**
         * True also for DefaultColor while the getter then returns null, so createWidgets hands
         * null to the factory context for a "default" colour.
         */
        public boolean hasForegroundColor()
        {
            if (this.foreground != null)
            {
                return true;
            }
            return false;
        }

        public boolean hasBackgroundColor()
        {
            if (this.background != null)
            {
                return true;
            }
            return false;
        }

        public boolean hasFillColor()
        {
            if (this.fill != null)
            {
                return true;
            }
            return false;
        }

        public java.awt.Color getForegroundColor()
        {
            return (this.foreground == DefaultColor)? null : this.foreground;
        }

        public java.awt.Color getBackgroundColor()
        {
            return (this.background == DefaultColor)? null : this.background;
        }

        public java.awt.Color getFillColor()
        {
            return (this.fill == DefaultColor)? null : this.fill;
        }

        /**
		 * Parses a color attribute value; "default" maps to DefaultColor, null or empty to null.
		 */
		static java.awt.Color parseColorAttribute(String string) throws NumberFormatException
		{
			java.awt.Color rc = null;
			// Exact, case-sensitive match on "default"; any other non-empty text goes to
			// ColorRegistry.parseRGB, and the Color constructor takes the int as packed RGB with
			// full opacity, e.g. "default" gives the DefaultColor instance and "" gives null.
			if(string != null && string.length() > 0)
			{
				if(string.compareTo(DEFAULT) == 0)
				{
					rc = DefaultColor;
				}
				else
				{
					rc = new java.awt.Color(ColorRegistry.parseRGB(string));
				}
			}
			return rc;
		}

        public void setForegroundColor(String string) throws NumberFormatException
        {
			this.foreground = parseColorAttribute(string);
		}

        public void setBackgroundColor(String string) throws NumberFormatException
        {
			this.background = parseColorAttribute(string);
		}

        public void setFillColor(String string) throws NumberFormatException
        {
			this.fill = parseColorAttribute(string);
		}

    }

    Attributes colorAttributes = new Attributes();

    protected static class Factory extends AbstractXmlNode.Factory
    {
        @Override
        protected AbstractXmlNode createXmlDocumentElement(String tagName)
        {
            return new Color();
        }
    }

    static final Color.Factory factory = new Color.Factory();

    @Override
	protected void parseAttributes(AttributeMap attributeMap, ParserContext context) throws XMLParseException
    {
        super.parseAttributes(attributeMap, context);
        this.colorAttributes.parseAttributes(attributeMap);
    }

    @Override
	protected void addAttributesStrings(StringBuilder buffer, ParserContext context)
    {
        super.addAttributesStrings(buffer, context);
        this.colorAttributes.addAttributesStrings(buffer, context);
    }

	/**
	 * Only colours that were specified change the active context colours, so an element without a
	 * fill leaves the previously active fill in place.
	 */
	public void createWidgets(ParentWindowStack parentStack, WidgetFactoryContext factoryContext)
	{
		if(this.colorAttributes.hasForegroundColor())
		{
			factoryContext.setActiveForegroundColor(this.colorAttributes.getForegroundColor());
		}

		if(this.colorAttributes.hasBackgroundColor())
		{
			factoryContext.setActiveBackgroundColor(this.colorAttributes.getBackgroundColor());
		}
		
		if(this.colorAttributes.hasFillColor())
		{
			factoryContext.setActiveFillColor(this.colorAttributes.getFillColor());
		}
		
	}
    
    private Color()
    {}

    /**
     * Values go straight to ColorRegistry.parseRGB rather than through parseColorAttribute, so the
     * "default" keyword gets no special handling here, and null arguments leave the field unset.
     */
    Color(String foreground, String background, String fill)
    {
    	if(foreground != null)
    	{
	   		this.colorAttributes.foreground = new java.awt.Color(ColorRegistry.parseRGB(foreground));
    	}
    	if(background != null)
    	{
  			this.colorAttributes.background = new java.awt.Color(ColorRegistry.parseRGB(background));
    	}
    	if(fill != null)
    	{
   			this.colorAttributes.fill = new java.awt.Color(ColorRegistry.parseRGB(fill));
    	}
   	}

}
