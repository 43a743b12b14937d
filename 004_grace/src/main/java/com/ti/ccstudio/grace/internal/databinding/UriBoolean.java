package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.BooleanLiteral;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.parser.UriValidator;

/*!
 * Binds a boolean value according to the provided $ref.
 *
 */
public class UriBoolean extends AbstractUriBinding<IModelBoolean> implements IUriBoolean
{

    /* Exports factories for parsing and binding expressions. */
    public static IUriBindingFactory<IUriBoolean> factory = new Factory();

    public static UriValidator.AbstractValueValidator<IUriBoolean> asValue = new BooleanValidator(false);
    public static UriValidator.AbstractValueValidator<IUriBoolean> asReadOnly = new BooleanValidator(true);

    /*!
     * Constructs a boolean expression.
     *
     * @param ref is a guide to the property identified of resource containing a
     * boolean.
     */
    public UriBoolean(String ref)
    {
        super(ref);
    }

    /*!
     * Returns a binding to this bool expression.
     */
    public IModelBoolean bind(IBindingContext context)
    {
        return context.bindBoolean(identifier);
    }

    /*!
     * Unbinds a model boolean and removes the change listener.
     */
    public static IModelBoolean unbind(IModelBoolean toUnbind, IModelChangedListener listener)
    {
        if (toUnbind != null) {
            toUnbind.removeChangeListener(listener);
            toUnbind.dispose();
        }

        return null;
    }

    /*!
     * Get rid of the any state we hold in ourself.
     * Subclasses that override bind() should also override dispose().
     */
    public void dispose()
    {
    }

    /*!
     * Binds to an IUri and registers with the provided listener.
     *
     * @param uriBoolean is the Uri binding.
     * @param context is the binding context.
     * @param listener is the listener to bind to the boolean.
     */
    public static IModelBoolean bind(
        IUriBoolean uriBoolean,
        IBindingContext context,
        IModelChangedListener listener)
    {
        IModelBoolean modelBoolean = null;
        if (uriBoolean != null) {
            modelBoolean = uriBoolean.bind(context);
            if (modelBoolean != null) {
                modelBoolean.addChangeListener(listener);
            }
        }

        return modelBoolean;
    }

    protected static class BooleanValidator extends UriValidator.AbstractValueValidator<IUriBoolean>
    {
        protected BooleanValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriBoolean parseUri(String s, boolean strict)
            throws UriParseException
        {
            return factory.parseUri(s, strict);
        }
    }

    /**
     * Parses boolean URI or literal.
     *
     */
    private static class Factory
        extends AbstractUriBinding.Factory<IModelBoolean, IUriBoolean>
    {

        private Factory()
        {
            addOperatorFactory(ConditionalBooleanOperator.factory);
            addOperatorFactory(LogicalOrOperator.factory);
            addOperatorFactory(LogicalAndOperator.factory);

            OperatorList<IModelBoolean, IUriBoolean> e = new OperatorList<IModelBoolean, IUriBoolean>(
                    StringEqualsOperator.factory, StringNotEqualsOperator.factory);

            addOperatorFactory(e);
            addOperatorFactory(LogicalNotOperator.factory);

            addOperatorFactory(FileExistsOperator.factory);
        }

        /*!
         * Returns an instance of parsed expression.
         */
        protected IUriBoolean bindValue(String guide)
        {
            return new UriBoolean(guide);
        }

        /*!
         * Literal boolean can be either 'true' or 'false' (without the quotes).
         */
        protected IUriBoolean parseLiteral(String text)
            throws UriParseException
        {
            String innerText = UriUtility.getPath(text);

            boolean isTrue = innerText.compareTo("true") == 0; //$NON-NLS-1$
            boolean isFalse = innerText.compareTo("false") == 0; //$NON-NLS-1$

            if (isTrue || isFalse) {
                return new BooleanLiteral(isTrue);
            }

            throw new UriParseException(
                "To be honest, I was expecting \"" + innerText + "\" to be either true or false."); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }

}
