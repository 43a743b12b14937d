/*
 * Builds an attribute map from "Prop" child elements instead of XML attributes. Each Prop becomes
 * an attribute named by its Label text and valued by its Value text. createAttribute can append
 * extra name/value pairs after construction. Lookups scan the list in order, and messages call the
 * entries "property" and "properties".
 */
package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayList;

public class VdxAttributeMap extends AttributeMap {

    private ArrayList<IAttribute> properties = new ArrayList<IAttribute>();

    @Override
    protected int getLength() {
        return properties.size();
    }

    @Override
    protected IAttribute getNamedItem(String name) {
        // The scan returns the first name match, so Prop entries added in the constructor win over
        // later entries with the same name from createAttribute.
        for (IAttribute attribute : properties) {
            if (name.compareTo(attribute.getNodeName()) == 0) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    protected IAttribute item(int index) {
        return properties.get(index);
    }

    @Override
    protected String getLabelForAttribute() {
        return "property";
    }

    @Override
    protected String getLabelForAttributes() {
        return "properties";
    }

    VdxAttributeMap(AbstractXmlCollection current, String id) {
        super(id);

        // Only direct children that are collections with the exact, case-sensitive tag "Prop"
        // become attributes.
        for (IXmlDocumentElement child : current.children) {
            if (child instanceof AbstractXmlCollection
                    && child.getTagName().compareTo("Prop") == 0) {
                properties
                        .add(new VdxAttribute((AbstractXmlCollection) child));
            }
        }
    }

    void createAttribute(final String name, final String value) {
        // The name and value are fixed when the attribute is created, unlike Prop entries, which
        // read their element each time.
        properties.add(new IAttribute() {

            public String getNodeName() {
                return name;
            }

            public String getNodeValue() {
                return value;
            }

        });
    }

    private static class VdxAttribute implements IAttribute {

        /**
         * Name and value are not stored here; they are read again from this element's children on
         * every call.
         */
        AbstractXmlCollection propElement;

        public VdxAttribute(AbstractXmlCollection propElement) {
            this.propElement = propElement;
        }

        public String getNodeName() {
            IXmlDocumentElement labelElement = propElement
                    .getChildByName("Label");
            // A missing or non-text Label yields an empty name.
            if (labelElement instanceof AbstractXmlTextNode) {
                return ((AbstractXmlTextNode) labelElement).getText();
            } else {
                return "";
            }
        }

        public String getNodeValue() {
            IXmlDocumentElement valueElement = propElement
                    .getChildByName("Value");
            if (valueElement instanceof AbstractXmlTextNode) {
                String value = ((AbstractXmlTextNode) valueElement).getText();
                // Empty text and the exact string "0" both give null. For example, "0" returns
                // null, while "00" is returned unchanged.
                if (value != null && value.length() > 0
                        && value.compareTo("0") != 0) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return getNodeName() + " = " + getNodeValue();
        }
    }
}
