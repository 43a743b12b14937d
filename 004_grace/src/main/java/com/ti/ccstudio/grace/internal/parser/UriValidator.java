package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class that encapsulates the different URI (uniform resource identifier)
 * types.
 */
public class UriValidator {

    /**
     * Class that is common around all the different URI (uniform resource
     * identifier) types
     *
     */
    public static abstract class AbstractUriValidator<T> extends Validator.AbstractValidator {

        private boolean readOnly;

        private ArrayList<String> protocols = new ArrayList<String>(3);

        /**
         * @param readOnly
         *            is passed to parseUri as the read-only flag
         */
        protected AbstractUriValidator(boolean readOnly) {
            this.readOnly = readOnly;
        }

        /**
         * Add a new protocol to the list of valid values
         *
         * @param protocol
         *            is potential protocol (URI scheme) including the colon ':'
         *            character
         */
        protected void addProtocol(String protocol) {
            protocols.add(protocol);
        }

        /**
         * Get this attribute, searching with no parent names.
         *
         * @param attrName
         *            is the name of the attribute.
         * @param defaultValue
         *            is the default value for the attribute.
         * @param attributes
         *            contains all the attributes of an xml tag.
         */
        T getAttribute(String attrName, String defaultValue, AttributeMap attributes)
                throws XMLParseException {
            return getAttribute(attrName, defaultValue, null, true, attributes);
        }

        /**
         * Derived classes use this method to create an instance of the URI type
         *
         * @param uriString is the URI as a String
         * @param isReadOnly if true, then parseUri results is read only
         * @throws UriParseException if parsing fails
         */
        public abstract T parseUri(String uriString, boolean isReadOnly) throws UriParseException;

        /**
         * Determine the value of an attribute
         */
        T getAttribute(String attrName, String defaultValue,
                String[] parentNames, boolean findLocal,
                AttributeMap attributes) throws XMLParseException {

            String uriString = getValidatedString(attrName, defaultValue,
                    parentNames, findLocal, attributes);

            T result;
            try {
                result = parseUri(uriString, readOnly);
            } catch (UriParseException e) {
                StringBuilder errMsg = new StringBuilder(
                        attributes.composeInvalidAttributeErrMsg(attrName));
                errMsg.append("  ");
                errMsg.append(e.getMessage());
                attributes.throwValidationException(errMsg.toString());
                result = null;
            }

            return result;
        }

        @Override
        protected String getValidatedString(String attrName,
                String defaultValue, String[] parentNames, boolean findLocal,
                AttributeMap attributes) throws XMLParseException {
            String result = super.getValidatedString(attrName, defaultValue,
                    parentNames, findLocal, attributes);

            if (result != null) {
                if (WidgetFactoryContext.isGraceDevToolsEnabled() && result.startsWith("`")) {
                    StringBuilder errMsg = new StringBuilder();
                    errMsg.append("<form><p>");
                    errMsg.append(attributes
                            .composeInvalidAttributeFormErrMsg(attrName));
                    errMsg.append("  This attribute cannot start with a backtick '`' character.");
                    errMsg.append("  Please replace the leading backtick with either of:</p>\n");
                    errMsg.append("<li indent =\"25\" bindent=\"10\">");
                    errMsg.append("literal:");
                    errMsg.append("`</li>\n<li indent =\"25\" bindent=\"10\">");
                    errMsg.append("value:");
                    errMsg.append("</li></form>");

                    throw new XMLParseException(errMsg.toString());
                }
                final String protocol = UriUtility.getProtocol(result);
                boolean isValid = false;
                for (String p : protocols) {
                    if (p.compareTo(protocol) == 0) {
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    StringBuilder errMsg = new StringBuilder();
                    errMsg.append("<form><p>");
                    errMsg.append(attributes
                            .composeInvalidAttributeFormErrMsg(attrName));
                    errMsg.append("  This atribute cannot begin with \"");
                    errMsg.append(protocol);
                    errMsg.append("\".  To be honest, I was expecting it to begin with one of the following:</p>");
                    addListOfValidValues(protocols, errMsg);
                    errMsg.append("</form>");
                    throw new XMLParseException(errMsg.toString());
                }
            }

            return result;
        }

        /**
         * Helper method for appending a list protocols, or file extensions onto
         * a string buffer as an html list
         */
        protected static void addListOfValidValues(
                ArrayList<String> validValues, StringBuilder buffer) {
            for (String protocol : validValues) {
                if (protocol.length() != 0) {
                    buffer.append("<li indent =\"25\" bindent=\"10\">");
                    buffer.append(protocol);
                    buffer.append("</li>");
                }
            }
        }

        /**
         * Return a string that describes what the validator class does using
         * the class name.
         *
         * @return non-null string
         */
        public String toHelpString() {
            final String postfix = "Validator";
            String name = this.getClass().getSimpleName();
            if (name.endsWith(postfix)) {
                name = name.substring(0, name.length() - postfix.length());
            }
            return "URI binding to " + name.toLowerCase();
        }

        @Override
        public ArrayList<String> getListofPossibleValues() {
            return protocols;
        }
    }

    /**
     * Class that represents a reference. Allows the '<code>ref:</code>'
     * protocol in addition to the literal forms.
     *
     */
    public static class ReferenceValidator extends
            AbstractLiteralValidator<IUriString> {

        public ReferenceValidator() {
            super(true);
            addProtocol("ref:");
        }

        @Override
        public IUriString parseUri(String uriString, boolean isReadOnly) throws UriParseException {
            return UriString.factory.parseUri(uriString, isReadOnly);
        }

    }

    /**
     * Class that represents either a reference or a value.
     * The only protocol identifiers allowed are '<code>ref:</code>' or
     * '<code>value:</code>'.
     *
     */
    public static class ValueReferenceValidator extends
            AbstractUriValidator<IUriString> {

        public ValueReferenceValidator() {
            super(true);
            addProtocol("ref:");
            addProtocol("value:");
        }

        @Override
        public IUriString parseUri(String uriString, boolean isReadOnly) throws UriParseException {
            return UriString.factory.parseUri(uriString, isReadOnly);
        }

    }

    /**
     * Base class for strings that may have no protocol or the
     * '<code>literal:</code>' protocol.
     *
     */
    public static abstract class AbstractLiteralValidator<T> extends
            AbstractUriValidator<T> {

        /**
         * @param readOnly
         *            is passed to parseUri as the read-only flag
         */
        protected AbstractLiteralValidator(boolean readOnly) {
            super(readOnly);
            addProtocol("");
            addProtocol("literal:");
        }
    }

    /**
     * Base class for strings that are a literal or a
     * '<code>value:</code>'.
     *
     */
    public static abstract class AbstractValueValidator<T> extends
            AbstractLiteralValidator<T> {

        /**
         * @param readOnly
         *            is passed to parseUri as the read-only flag
         */
        protected AbstractValueValidator(boolean readOnly) {
            super(readOnly);
            addProtocol("value:");
        }
    }

    /**
     * Class that represents a file. Adds the <code>file:</code> protocol to
     * the value protocols, and optionally checks file extensions.
     *
     */
    public static class FileValidator extends
            AbstractValueValidator<IUriString> {

        private ArrayList<String> fileNameExtensions = null;

        public FileValidator() {
            super(true);
            addProtocol("file:");
        }

        /**
         * Add a file extension to this file string object
         *
         * @param newValidExtension
         *            is a file extension from the end of the literal string
         */
        protected void addFileExtension(String newValidExtension) {
            if (fileNameExtensions == null) {
                fileNameExtensions = new ArrayList<String>(3);
            }
            fileNameExtensions.add(newValidExtension);
        }

        @Override
        protected String getValidatedString(String attrName,
                String defaultValue, String[] parentNames, boolean findLocal,
                AttributeMap attributes) throws XMLParseException {
            final String result = super.getValidatedString(attrName,
                    defaultValue, parentNames, findLocal, attributes);

            if (fileNameExtensions != null && result != null) {
                if (UriUtility.isFile(result) || UriUtility.isLiteral(result)) {
                    boolean isValid = false;
                    for (String extension : fileNameExtensions) {
                        if (result.endsWith(extension)) {
                            isValid = true;
                            break;
                        }
                    }
                    if (!isValid) {
                        StringBuilder errMsg = new StringBuilder();
                        errMsg.append("<form><p>");
                        errMsg.append(attributes
                                .composeInvalidAttributeFormErrMsg(attrName));
                        errMsg.append("  I do not recognize the file extension.  ");
                        errMsg.append("To be honest, I was expecting it to end with one of the following:</p>");
                        addListOfValidValues(fileNameExtensions, errMsg);
                        errMsg.append("</form>");
                        throw new XMLParseException(errMsg.toString());
                    }
                }
            }

            return result;
        }

        @Override
        public IUriString parseUri(String uriString, boolean isReadOnly) throws UriParseException {
            return UriString.factory.parseUri(uriString,
                    isReadOnly);
        }

    }
}
