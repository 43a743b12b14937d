package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

/*!
 * [operator] [operand].
 * 
 * This class implements an operator than takes an operand argument, such as
 * logical NOT. The expression expands to [operator][operand].
 * 
 */
abstract class UnaryOperator<T extends IBind, V extends IUriElement<T>>
    implements IUriElement<T>
{

    protected V operand;
    protected String operator;

    /*!
     * Default constructor.
     */
    protected UnaryOperator()
    {
    }

    /*!
     * Subclasses must implement this to create a binding of the right type.
     */
    protected abstract Binding<T> createBinding();

    /*!
     * Creates a binding for this operator and binds its operand.
     */
    @SuppressWarnings("unchecked")
    public T bind(IBindingContext context)
    {

        /* For expressions containing an operator we return a binding. */
        Binding<T> binding = createBinding();
        binding.operand = operand.bind(context);
        return (T) binding;
    }

    /*!
     * Returns a string containing the operator, followed by the operand as written.
     */
    public String toOperandText()
    {
        return new StringBuilder(String.valueOf(operator)).append(operand.toOperandText()).toString();
    }

    /*!
     * Returns the expression as a "value:" URI.
     */
    public String toString()
    {
        return new StringBuilder("value:").append(toOperandText()).toString(); //$NON-NLS-1$
    }
    
    /*!
     * Returns the guid of the operand.
     */
    public String getGuid()
    {
        return operand.getGuid();
    }

    /*!
     * Internal interface for bound operators.
     */
    static abstract class Binding<T extends IBind> implements IBind
    {

        T operand;

        /*!
         * Constructs a generic UnaryOperator binding.
         */
        protected Binding()
        {
        }

        /*!
         * Disposes the operand of this operator.
         * 
         * @see IBind.dispose()
         */
        public void dispose()
        {
            operand.dispose();
        }

        /*!
         * Adds a change listener to this operator by adding the listener to the operand.
         */
        public void addChangeListener(IModelChangedListener listener)
        {
            operand.addChangeListener(listener);
        }

        /*!
         * Removes a change listener from this operator by removing the listener from
         * the operand.
         */
        public void removeChangeListener(IModelChangedListener listener)
        {
            operand.removeChangeListener(listener);
        }

        /*!
         * Gets the stale status of the operand.
         * 
         * @see IBind.isStale()
         */
        public boolean isStale()
        {
            return operand.isStale();
        }

    }

    /*!
     * Base class for unary operator factories.
     */
    static abstract class Factory<T extends IBind, V extends IUriElement<T>>
        implements IOperatorFactory<T, V>
    {

        /* Identifies the operator to be formed when text is parsed. */
        private String operator;

        /*!
         * Subclasses must implement this to create a binding of the right type.
         */
        protected abstract UnaryOperator<T, V> createOperator();

        /*!
         * Constructs an IUriElement factory.
         * 
         * @param operator indicates the unique token to match and use.
         */
        protected Factory(String operator)
        {
            this.operator = operator;
        }

        /*!
         * Returns the parsed operator expression if text starts with our operator or
         * otherwise null.
         * 
         * @exception UriParseException is thrown if the operand cannot be parsed.
         */
        @SuppressWarnings("unchecked")
        public V parse(
            String text,
            boolean strict,
            AbstractUriBinding.Factory<T, V> factory,
            int depth)
            throws UriParseException
        {
            V result = null;

            if (text.startsWith(operator)) {
                V operand = factory.parseExpression(text.substring(operator.length()).trim(), strict, depth);

                if (operand != null) {
                    UnaryOperator<T, V> op = createOperator();
                    op.operator = operator;
                    op.operand = operand;

                    result = (V) op;
                }
            }

            return result;
        }

        /*!
         * Returns the operator represented by this factory.
         */
        public String getOperator()
        {
            return operator;
        }

    }

}
