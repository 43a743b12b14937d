/*
 * Adapts a SAX Attributes object to the AttributeMap interface used by the parser, so element
 * parsing can read a SAX start tag's attributes by name or by index.
 */
package com.ti.ccstudio.grace.internal.parser;

import org.xml.sax.Attributes;

class SaxAttributeMap extends AttributeMap 
{    
    /*
     *  ======== constructor ========
     */
    SaxAttributeMap(Attributes attributes, String tagName) {
        super(tagName);
        this.attributes = attributes;
    }
    
    @Override
    public IAttribute getNamedItem(String key) {
        int index =  attributes.getIndex(key);
        // getIndex returns -1 for an absent qualified name, which maps to null here.
        return index < 0 ? null : new SaxAttribute(index);
    }

    @Override
    public int getLength() {
        return attributes.getLength();
    }

    @Override
    public IAttribute item(int index) {
        return new SaxAttribute(index);
    }
    
    /**
     * Holds only an index. The name and value are read from the wrapped Attributes on each call,
     * so nothing is copied.
     */
    class SaxAttribute implements IAttribute {
        private int index;

        public SaxAttribute(int i) {
            this.index = i;
        }

        public String getNodeName() {
            return attributes.getQName(index);
        }

        public String getNodeValue() {
            return attributes.getValue(index);            
        }
    }

    private Attributes attributes;
}
