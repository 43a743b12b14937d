package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.databinding.IntegerLiteral;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.parser.UriValidator;

/*!
 * Parses expressions returning integer values.
 *
 */
public class UriInteger extends AbstractUriBinding<IModelInteger> implements IUriInteger
{
    /* Create a factory to parse and form integer expressions. */
    private static IUriBindingFactory<IUriInteger> factory = new Factory();

    public static UriValidator.AbstractValueValidator<IUriInteger> asValue = new IntegerValidator(false);
    public static UriValidator.AbstractValueValidator<IUriInteger> asReadOnly = new IntegerValidator(true);
    public static UriValidator.AbstractValueValidator<IUriInteger> asIndex = new IndexValidator(false);

    /*!
     * Constructs a matching integer binding using the properties binding context.
     *
     * @param identifier is the property reference pointing to the property.
     */
    UriInteger(String identifier)
    {
        super(identifier);
    }

    /*!
     * Returns a binding to this integer expression.
     */
    public IModelInteger bind(IBindingContext context)
    {
        return context.bindInteger(identifier);
    }

    /*!
     * Binds to an IUri and registers with the provided listener.
     *
     * @param uriInteger is the Uri binding.
     * @param context is the binding context.
     * @param listener is the listener to bind to the integer.
     */
    public static IModelInteger bind(
        IUriInteger uriInteger,
        IBindingContext context,
        IModelChangedListener listener)
    {
        IModelInteger modelInteger = null;
        if (uriInteger != null) {
            modelInteger = uriInteger.bind(context);
            if (modelInteger != null) {
                modelInteger.addChangeListener(listener);
            }
        }

        return modelInteger;
    }

    /*!
     * Unbinds a model integer and removes the change listener.
     */
    public static IModelInteger unbind(IModelInteger toUnbind, IModelChangedListener listener)
    {
        if (toUnbind != null) {
            toUnbind.removeChangeListener(listener);
            toUnbind.dispose();
        }

        return null;
    }

    /*!
     * Parses an URI defining an expression using integer values.
     */
    protected static class Factory extends AbstractUriBinding.Factory<IModelInteger, IUriInteger>
    {

        /*!
         * Instantiate factories for each operator that an integer expression can start
         * with.
         */
        protected Factory()
        {
            super();

            /* Conditional should have the lowest precedence. */
            addOperatorFactory(ConditionalIntegerOperator.factory);
            addOperatorFactory(new OperatorList<IModelInteger, IUriInteger>(
                AdditionOperator.factory,
                SubtractionOperator.factory));
            addOperatorFactory(new OperatorList<IModelInteger, IUriInteger>(
                MultiplicationOperator.factory,
                DivisionOperator.factory,
                RemainderOperator.factory));
            addOperatorFactory(new OperatorList<IModelInteger, IUriInteger>(
                NegationOperator.factory,
                ArithmeticNotOperator.factory));
        }

        /**
         * Returns an instance of this expression with the given instance identifier.
         */
        protected IUriInteger bindValue(String identifier)
        {
            return new UriInteger(identifier);
        }

        /**
         * Returns an instance of integer literal by parsing 'text'.
         *
         * @exception UriParseException is thrown if 'text' isn't a valid integer.
         */
        protected IUriInteger parseLiteral(String text)
            throws UriParseException
        {
            IUriInteger binding;

            try {
                String s = UriUtility.getPath(text);
                binding = new IntegerLiteral(Long.parseLong(s));
            } catch (NumberFormatException e) {
                throw new UriParseException(
                    "To be honest, I was expecting \"" + UriUtility.getPath(text) //$NON-NLS-1$
                        + "\" to be an integer"); //$NON-NLS-1$
            }

            return binding;
        }

    }

    private static class IntegerValidator extends UriValidator.AbstractValueValidator<IUriInteger>
    {
        protected IntegerValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriInteger parseUri(String s, boolean strict)
            throws UriParseException
        {
            return factory.parseUri(s, strict);
        }
    }

    private static class IndexValidator extends UriValidator.AbstractValueValidator<IUriInteger>
    {
        protected IndexValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriInteger parseUri(String s, boolean strict)
            throws UriParseException
        {
            return UriIndex.factory.parseUri(s, strict);
        }
    }
}
