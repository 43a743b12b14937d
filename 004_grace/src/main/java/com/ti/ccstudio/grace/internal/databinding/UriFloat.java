package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.FloatLiteral;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriFloat;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.parser.UriValidator;

/*!
 * Parses expressions returning float values.
 */
public class UriFloat extends AbstractUriBinding<IModelFloat> implements IUriFloat
{
    private static IUriBindingFactory<IUriFloat> factory = new Factory();

    public static UriValidator.AbstractValueValidator<IUriFloat> asValue = new FloatValidator(false);
    public static UriValidator.AbstractValueValidator<IUriFloat> asReadOnly = new FloatValidator(true);

    /*!
     * Constructs a matching float binding using the properties binding context.
     *
     * @param identifier is the property reference pointing to the property.
     */
    UriFloat(String identifier)
    {
        super(identifier);
    }

    /*!
     * Returns a binding to this float expression.
     */
    public IModelFloat bind(IBindingContext context)
    {
        return context.bindFloat(identifier);
    }

    /*!
     * Binds to an IUri and registers with the provided listener.
     *
     * @param uriFloat is the Uri binding.
     * @param context is the binding context.
     * @param listener is the listener to bind to the float.
     */
    public static IModelFloat bind(
        IUriFloat uriFloat,
        IBindingContext context,
        IModelChangedListener listener)
    {
        IModelFloat modelFloat = null;
        if (uriFloat != null) {
            modelFloat = uriFloat.bind(context);
            if (modelFloat != null) {
                modelFloat.addChangeListener(listener);
            }
        }

        return modelFloat;
    }

    /*!
     * Unbinds a model float and removes the change listener.
     */
    public static IModelFloat unbind(IModelFloat toUnbind, IModelChangedListener listener)
    {
        if (toUnbind != null) {
            toUnbind.removeChangeListener(listener);
            toUnbind.dispose();
        }

        return null;
    }

    /*!
     * Parses an URI defining an expression using float values.
     */
    protected static class Factory extends AbstractUriBinding.Factory<IModelFloat, IUriFloat>
    {

        /*!
         * Instantiate factories for each operator that a float expression can start
         * with.
         */
        protected Factory()
        {
            super();

            /* Conditional should have the lowest precedence. */
            addOperatorFactory(ConditionalFloatOperator.factory);
            addOperatorFactory(new OperatorList<IModelFloat, IUriFloat>(
                FloatAdditionOperator.factory,
                FloatSubtractionOperator.factory));
            addOperatorFactory(new OperatorList<IModelFloat, IUriFloat>(
                FloatMultiplicationOperator.factory,
                FloatDivisionOperator.factory));
            addOperatorFactory(FloatNegationOperator.factory);
        }

        /**
         * Returns an instance of this expression with the given instance identifier.
         */
        protected IUriFloat bindValue(String identifier)
        {
            return new UriFloat(identifier);
        }

        /**
         * Returns an instance of float literal by parsing 'text'.
         *
         * @exception UriParseException is thrown if 'text' isn't a valid number.
         */
        protected IUriFloat parseLiteral(String text)
            throws UriParseException
        {
            IUriFloat binding;

            try {
                String s = UriUtility.getPath(text);
                binding = new FloatLiteral(Double.parseDouble(s));
            } catch (NumberFormatException e) {
                throw new UriParseException(
                    "To be honest, I was expecting \"" + UriUtility.getPath(text) //$NON-NLS-1$
                        + "\" to be a floating point number"); //$NON-NLS-1$
            }

            return binding;
        }

    }

    private static class FloatValidator extends UriValidator.AbstractValueValidator<IUriFloat>
    {
        protected FloatValidator(boolean matchEmpty)
        {
            super(matchEmpty);
        }

        public IUriFloat parseUri(String s, boolean strict)
            throws UriParseException
        {
            return factory.parseUri(s, strict);
        }
    }
}
