package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayList;

/**
 * Namespace class that holds the different attribute validators.
 */
class Validator {

    /**
     * Base class for validator helper classes.
     * 
     * Validators are responsible for retrieving an attribute from AttributeMap.
     */
    static abstract class AbstractValidator implements
            AttributeMap.IValidator {

        /**
         * Validate and return the string that represents the value of the
         * attribute.
         * 
         * @param attrName
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified.
         * @param parentNames
         *                is an array of Xml element names passed on to the
         *                attribute lookup.
         * @param searchAncestors
         *                is passed on to the attribute lookup.
         * @param attributes
         *                is the container for this attribute
         */
        protected String getValidatedString(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            String result = attributes.getNamedAttribute(attrName, parentNames,
                    searchAncestors, defaultValue, this);

            if (result != null && result.length() == 0) {
                StringBuilder errMsg = new StringBuilder(
                        attributes.composeInvalidAttributeErrMsg(attrName));
                errMsg.append("  This attribute cannot be empty.");
                if (defaultValue != null && defaultValue.length() > 0) {
                    errMsg.append("  If you want the default value of \"");
                    errMsg.append(defaultValue);
                    errMsg.append(
                    "\", then remove this attribute compelely.");
                }
                attributes.throwValidationException(errMsg.toString());
            } else if (result == Required) {
                attributes.throwMissingRequiredAttributeErrMsg(attrName, this);
            }

            return result;
        }

        public ArrayList<String> getListofPossibleValues() {
            return null;
        }

    }

    static abstract class AbstractObjectValidator<T> extends AbstractValidator {
        /**
         * Abstract method that derived types will implement
         * 
         * @param attrName
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified.
         * @param parentNames
         *                is an array of Xml element names passed on to the
         *                attribute lookup.
         * @param searchAncestors
         *                is passed on to the attribute lookup.
         * @param attributes
         *                is needed to understand the context within the XML
         */
        abstract T getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException;

        /**
         * Simplified version of the above method
         * 
         * @param name
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified
         * @param attributes
         *                is the container for this attribute
         */
        T getAttribute(final String name, final String defaultValue,
                AttributeMap attributes) throws XMLParseException {
            return getAttribute(name, defaultValue, null, true, attributes);
        }
    }

    /**
     * Class that encapsulates a string as an attribute.
     */
    static class StringValidator extends AbstractValidator {
        public String toHelpString() {
            return "string";
        }

        /**
         * Get the string value of the attribute.
         * 
         * @param attrName
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified.
         * @param parentNames
         *                is an array of Xml element names passed on to the
         *                attribute lookup.
         * @param searchAncestors
         *                is passed on to the attribute lookup.
         * @param attributes
         *                is the container for this attribute
         */
        String getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            return getValidatedString(attrName, defaultValue, parentNames,
                    searchAncestors, attributes);
        }

        /**
         * Simplified version of the above method.
         * 
         * @param name
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified
         * @param attributes
         *                is the container for this attribute
         */
        String getAttribute(final String name, final String defaultValue,
                AttributeMap attributes) throws XMLParseException {
            return getAttribute(name, defaultValue, null, true, attributes);
        }
    }

    /**
     * Class that encapsulates a 64-bit signed integer as an attribute.
     */
    static class IntegerValidator extends AbstractValidator {

        /**
         * Get an integer (64-bit signed) attribute
         * 
         * @param attrName
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified.
         * @param parentNames
         *                is an array of Xml element names passed on to the
         *                attribute lookup.
         * @param searchAncestors
         *                is passed on to the attribute lookup.
         * @param attributes
         *                is the container for this attribute
         */
        long getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            String value = getValidatedString(attrName, defaultValue,
                    parentNames, searchAncestors, attributes);
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new XMLParseException(
                        attributes.composeInvalidAttributeErrMsg(attrName)
                                + "  To be honest, I was expection an integer value.  "
                                + e.getMessage());
            }
        }

        /**
         * Simplified version of the above method See above for more information
         * 
         * @param name
         *                is the name of the attribute
         * @param defaultValue
         *                is the default value for the attribute if it is not
         *                specified
         * @param attributes
         *                is the container for this attribute
         */
        long getAttribute(final String name, final String defaultValue,
                AttributeMap attributes) throws XMLParseException {
            return getAttribute(name, defaultValue, null, true, attributes);
        }

        public String toHelpString() {
            return "integer";
        }
    }

    /**
     * Class that encapsulates a boolean as an attribute.
     */
    static class BooleanValidator extends AbstractValidator {

           boolean getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            final String att = getValidatedString(attrName, defaultValue,
                    parentNames, searchAncestors, attributes);
            if (att.compareToIgnoreCase("true") == 0) {
                return true;
            } else if (att.compareToIgnoreCase("false") == 0) {
                return false;
            } else {
                throw new XMLParseException(attributes
                        .composeInvalidAttributeErrMsg(attrName)
                        + "  This attribute must be either \"true\" or \"false\".");
            }
        }

        boolean getAttribute(final String attrName,
                final String defaultValue, AttributeMap attributes)
                throws XMLParseException {
            return getAttribute(attrName, defaultValue, null, true, attributes);
        }

        public String toHelpString() {
            return "boolean";
        }
    }

    /**
     * Class that encapsulates a floating point (64-bit IEEE) value as an
     * attribute.
     */
    static class FloatValidator extends AbstractValidator {

        double getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            String value = getValidatedString(attrName, defaultValue,
                    parentNames, searchAncestors, attributes);
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new XMLParseException(
                        attributes.composeInvalidAttributeErrMsg(attrName)
                                + "  To be honest I was expecting a floating point value.  "
                                + e.getMessage());
            }
        }

        double getAttribute(final String attrName, final String defaultValue,
                AttributeMap attributes) throws XMLParseException {
            return getAttribute(attrName, defaultValue, null, true, attributes);
        }

        public String toHelpString() {
            return "float";
        }
    }

    /**
     * Class that encapulates a color as an attribute.
     */
    static class ColorValidator extends AbstractObjectValidator<java.awt.Color> {

        @Override
        java.awt.Color getAttribute(final String attrName,
                final String defaultValue, final String[] parentNames,
                final boolean searchAncestors, AttributeMap attributes)
                throws XMLParseException {
            String value = getValidatedString(attrName, defaultValue,
                    parentNames, searchAncestors, attributes);
            try {
                return Color.Attributes.parseColorAttribute(value);
            } catch (NumberFormatException e) {
                StringBuffer errMsg = new StringBuffer();
                errMsg.append("<form><p>");
                errMsg.append(attributes
                        .composeInvalidAttributeFormErrMsg(attrName));
                errMsg.append("  I do not recognize the color.  To be honest, I was expecting one of the following:</p>");

                errMsg.append("<li> a 6 digit hex number preceeded by a # character; for example, \"#000000\" for the color black.</li>");
                errMsg.append("<li> a 6 digit hex number preceeded by a 0x sequence; for example, \"0xffffff\" for the color white.</li>");
                errMsg.append("<li> or the keyword \"default\" to use the default color.</li>");
                errMsg.append("</form>");

                throw new XMLParseException(errMsg.toString());
            }
        }

        public String toHelpString() {
            return "color";
        }
    }

    static final String Required = "<required>";

    static IntegerValidator asInteger = new IntegerValidator();

    static StringValidator asString = new StringValidator();

    static FloatValidator asFloat = new FloatValidator();

    static BooleanValidator asBoolean = new BooleanValidator();

    static ColorValidator asColor = new ColorValidator();
}
