package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.StringLiteral;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.parser.UriValidator;

/*!
 * Binds a string value according to the provided $ref.
 *
 * Any string that matches the filter format is valid IUriString. String literals are
 * always delimited by single quotes ( '...' ).
 */
public class UriString extends AbstractUriBinding<IModelString> implements IUriString
{
    /* Use to parse strings and create StringBindings. */
    public static IUriBindingFactory<IUriString> factory = new Factory();

	/// reference by name or guid	
	static public UriValidator.ReferenceValidator asReference = new UriValidator.ReferenceValidator();	
	
	/// a string that is not a reference
	static public UriValidator.AbstractValueValidator<IUriString> asValue = new StringValidator(false);

	/// a string that can be read-only or empty
	static public UriValidator.AbstractValueValidator<IUriString> asReadOnly = new StringValidator(true);
    
    /// a file reference
    static public UriValidator.AbstractValueValidator<IUriString> asFile = new UriValidator.FileValidator();
    
    /// image file with (.gif, .png or .svg)
    static public UriValidator.AbstractValueValidator<IUriString> asImageFile = new ImageValidator();
    
    /// file or relative link
    static public UriValidator.AbstractValueValidator<IUriString> asLink = new LinkValidator();
    
    /// get reference to the value of another property
    static public UriValidator.ValueReferenceValidator asValueReference = new UriValidator.ValueReferenceValidator();
    
    /*!
     * Constructs a string expression.
     *
     * @param ref is a guide to the property identified of resource containing a
     * string.
     */
    public UriString(String ref)
    {
        super(ref);
    }

    /*!
     * Returns a binding to this string expression.
     */
    public IModelString bind(IBindingContext context)
    {
        return context.bindString(identifier);
    }

    /*!
     * Get rid of the any state we hold in ourself.
     * </p><p>
     * Subclasses that override bind() should also override dispose().
     * </p>
     */
    public void dispose()
    {
    }

    /*!
     * Binds the uri and adds listener to the uri.
     *
     * @param uri is the Uri binding.
     * @param context is the binding context.
     * @param listener is the listener to bind to the uri.
     */
    public static IModelString bind(
        IUriString uri,
        IBindingContext context,
        IModelChangedListener listener)
    {
        IModelString string = null;

        if (uri != null) {
            string = uri.bind(context);
            if (string != null) {
                string.addChangeListener(listener);
            }
        }

        return string;
    }

    /*!
     * Removes the listener from the model and disposes it.
     *
     * @param modelString is the bound string to unbind.
     * @param listener is the listener to remove.
     */
    public static IModelString unbind(IModelString modelString, IModelChangedListener listener)
    {
        if (modelString != null) {
            modelString.removeChangeListener(listener);
            modelString.dispose();
        }

        return null;
    }

    /*!
     * Parses the given text as a string URI, falling back to a string literal if
     * it cannot be parsed.
     */
    public static IUriString create(String text)
    {
        IUriString string;

        try {
            string = factory.parseUri(text, true);
        } catch (UriParseException e) {
            string = new StringLiteral(text);
        }

        return string;
    }

    private static class Factory extends AbstractUriBinding.Factory<IModelString, IUriString>
    {

        private Factory()
        {
            super();

            addBraces("'", "'"); //$NON-NLS-1$ //$NON-NLS-2$

            /* Conditional and Concatenation have the lowest precedence. */
            addOperatorFactory(ConditionalStringOperator.factory);
            addOperatorFactory(StringConcatenationOperator.factory);
        }

        /**
         * Returns an instance of this expression with the given instance identifier.
         */
        protected IUriString bindValue(String identifier)
        {
            return new UriString(identifier);
        }

        /**
         * Returns an instance of string representing the given literal.
         */
        protected IUriString parseLiteral(String text)
        {
            return new StringLiteral(text);
        }

        /*!
         * Literal strings are delimited with single quotes and have no special
         * characters.
         *
         * @exception UriParseException if this is an incorrect string literal.
         */
        protected IUriString parseLiteralOperand(String text)
            throws UriParseException
        {
            IUriString operand = null;

            if (text.startsWith("'")) { //$NON-NLS-1$
                int n = 0;

                /* Skip single quotes that are escaped with a backslash. */
                do {
                    n = text.indexOf("'", n + 1); //$NON-NLS-1$
                } while (n > 0 && text.charAt(n - 1) == '\\');

                if (n <= 0) {
                    composeMissingClosingBraceErrMsg(text, "single quote"); //$NON-NLS-1$
                } else {
                    if (n == (text.length() - 1)) {
                        String body = text.substring(1, text.length() - 1);

                        if (UriUtility.isURI(body)) {
                            body = "literal:" + body; //$NON-NLS-1$
                        }

                        operand = new StringLiteral(body);
                    } else {
                        composeMissingOperatorErrMsg(text.substring(n + 1));
                    }
                }
            } else {
                throw new UriParseException(
                    "To be honest, I was expecting \"" + text //$NON-NLS-1$
                        + "\" to be enclosed in single quotes like '<string>'."); //$NON-NLS-1$
            }

            return operand;
        }

    }

    protected static class StringValidator extends UriValidator.AbstractValueValidator<IUriString>
    {
        protected StringValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriString parseUri(String s, boolean strict)
            throws UriParseException
        {
            return factory.parseUri(s, strict);
        }
    }

    protected static class ImageValidator extends UriValidator.FileValidator
    {
        public ImageValidator()
        {
            addFileExtension(".gif"); //$NON-NLS-1$
            addFileExtension(".png"); //$NON-NLS-1$
            addFileExtension(".svg"); //$NON-NLS-1$
        }
    }

    protected static class LinkValidator extends UriValidator.FileValidator
    {
        protected LinkValidator()
        {
            addProtocol("ref:"); //$NON-NLS-1$
            addProtocol("http:"); //$NON-NLS-1$
            addProtocol("email:"); //$NON-NLS-1$
            addProtocol("help:"); //$NON-NLS-1$
            addProtocol("action:"); //$NON-NLS-1$
        }
    }
}
