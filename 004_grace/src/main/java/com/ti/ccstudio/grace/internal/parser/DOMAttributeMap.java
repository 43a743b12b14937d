/*
 * Adapts the attributes of a W3C DOM node to the parser's AttributeMap interface, wrapping each
 * DOM attribute node in a DOMAttribute that exposes its name and value.
 */
package com.ti.ccstudio.grace.internal.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DOMAttributeMap extends AttributeMap
{
    static class DOMAttribute implements IAttribute
    {
        Node node;

        public DOMAttribute(Node node)
        {
            super();
            this.node = node;
        }

        public String getNodeName()
        {
            return this.node.getNodeName();
        }

        public String getNodeValue()
        {
            return this.node.getNodeValue();
        }

    }

    private NamedNodeMap attributes;

    /**
     * The attribute map is captured once from the node, and docName goes to the superclass.
     */
    public DOMAttributeMap(Node node, String docName)
    {
        super(docName);
    	this.attributes = node.getAttributes();
    }

    @Override
	public IAttribute getNamedItem(String name)
    {
    	// An absent name gives null rather than a wrapper, and every call builds a fresh wrapper.
    	Node node = this.attributes.getNamedItem(name);
        IAttribute att = (node == null) ? null : new DOMAttribute(node);
        return att;
    }

    @Override
	public int getLength()
    {
        return this.attributes.getLength();
    }

    @Override
	public IAttribute item(int index)
    {
        return new DOMAttribute(this.attributes.item(index));
    }

}
