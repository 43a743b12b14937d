/*
 * An element that drops everything inside it: it renders no text, creates no widgets and accepts
 * children and text without keeping them. Its factory hands back itself for every nested tag and
 * creates no element objects, so tags beneath an ignored tag resolve to this same factory.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

class Ignore implements IXmlDocumentElement
{
    /**
     * One shared factory instance serves every ignored tag.
     */
    static IXmlDocumentElementFactory factory = new Factory();

    public String toXmlString(String indentStr, StringBuilder sb, ParserContext context)
    {
        // Returns null rather than text and leaves the head builder untouched.
        return null;
    }

    public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context)
    {
    }

    public void addChild(IXmlDocumentElement node)
    {
    }

    public void validate(ParserContext context)
        throws XMLParseException
    {
    }

    public void addText(String string)
        throws XMLParseException
    {
    }

    public String getTagName()
    {
        return null;
    }

    public boolean canGrabHorizontalSpace()
    {
        return false;
    }

    protected static class Factory
        implements IXmlDocumentElementFactory
    {
        /**
         * Yields null for every tag, so no element object is ever created.
         */
        public IXmlDocumentElement createXmlDocumentElement(String tagName, AttributeMap attrMap, ParserContext context)
            throws XMLParseException
        {
            return null;
        }

        public IXmlDocumentElementFactory getFactory(String name, AttributeMap attrMap, IXmlDocumentElement parent, ParserContext context)
            throws XMLParseException
        {
            return this;
        }
    }
}
