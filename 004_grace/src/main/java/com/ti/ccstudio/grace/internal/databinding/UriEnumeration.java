package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.EnumerationLiteral;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.parser.UriValidator;

/*!
 * Binds to an enumeration property or to an enumerated value in a collection.
 */
public class UriEnumeration extends AbstractUriBinding<IModelEnumeration> implements
    IUriEnumeration
{

    /* Exports factory for binding an enumeration. */
    public static IUriBindingFactory<IUriEnumeration> factory = new Factory();

    public static UriValidator.AbstractValueValidator<IUriEnumeration> asReadOnly = new EnumerationValidator(true);

    /*!
     * Constructs a binding to an enumerated property.
     *
     * @param identifier is the property reference pointing to the property.
     */
    public UriEnumeration(String identifier)
    {
        super(identifier);
    }

    /*!
     * Returns a binding to this enumeration.
     */
    public IModelEnumeration bind(IBindingContext context)
    {
        return context.bindEnumeration(identifier);
    }

    /*!
     * Cleans up listeners. Subclasses that over ride bind() should over ride this
     * method.
     */
    public void dispose()
    {
    }

    /*!
     * Binds the uri and adds the listener to the bound model.
     *
     * @param uri is the URI representing an enumeration.
     * @param bindingContext is the context to bind to.
     * @param listener is the listener to bind to the enum.
     */
    public static IModelEnumeration bind(
        IUriEnumeration uri,
        IBindingContext bindingContext,
        IModelChangedListener listener)
    {
        IModelEnumeration model = null;
        if (uri != null) {
            model = uri.bind(bindingContext);

            if (model != null) {
                model.addChangeListener(listener);
            }
        }

        return model;
    }

    /*!
     * Removes the listener from the model and disposes it.
     *
     * @param model is the bound enumeration.
     * @param listener is the listener to remove.
     */
    public static IModelEnumeration unbind(IModelEnumeration model, IModelChangedListener listener)
    {
        if (model != null) {
            model.removeChangeListener(listener);
            model.dispose();
        }

        return null;
    }

    /*!
     * Compares two arrays of enumerated value. The arrays are equal if they have
     * the same length and the same items at each position.
     *
     * @param a0 is the first array.
     * @param a1 is the second array.
     * @return true if the arrays contain the same enumerated values.
     */
    public static boolean compareEnumeratedValues(String[] a0, String[] a1)
    {
        int i;

        if (a0 == null || a1 == null) {
            return (a1 == null && a0 == null);
        }

        if (a0.length != a1.length) {
            return false;
        }

        for (i = a0.length; i-- > 0;) {
            if (a0[i].compareTo(a1[i]) != 0) {
                return false;
            }
        }

        return true;
    }

    protected static class EnumerationValidator extends UriValidator.AbstractValueValidator<IUriEnumeration>
    {
        protected EnumerationValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriEnumeration parseUri(String s, boolean strict)
            throws UriParseException
        {
            return factory.parseUri(s, strict);
        }
    }

    /*!
     * Parses an enumeration URI.
     */
    private static class Factory
        extends AbstractUriBinding.Factory<IModelEnumeration, IUriEnumeration>
    {

        /*!
         * Constructor initializes the delimiters for parsing the members list.
         */
        private Factory()
        {
            addBraces("{", "}"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /*!
         * Returns an instance of parsed expression.
         */
        protected IUriEnumeration bindValue(String guide)
        {
            return new UriEnumeration(guide);
        }

        /*!
         * Literal enumerations are enclosed in curly braces.
         */
        protected IUriEnumeration parseLiteralOperand(String text)
            throws UriParseException
        {
            if (text.startsWith("{") && text.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
                String body = text.substring(1, text.length() - 1);

                if (UriUtility.isURI(body)) {
                    body = "literal:" + body; //$NON-NLS-1$
                }

                return new EnumerationLiteral(body);
            } else {
                throw new UriParseException(
                    "To be honest, I was expecting \"" + text //$NON-NLS-1$
                        + "\" to be enclosed in curly brackets and separated by semi colons like {item1;item2}."); //$NON-NLS-1$
            }
        }

        /*!
         * Returns an instance of an enumeration literal.
         */
        protected IUriEnumeration parseLiteral(String text)
        {
            return new EnumerationLiteral(text);
        }
    }

}
