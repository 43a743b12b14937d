package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/*!
 * IModel = integer, operator = -, IUri = integer
 *
 */
public class SubtractionOperator extends BinaryOperator<IModelInteger, IUriInteger> implements IUriInteger
{

    private static final String OP = "-"; //$NON-NLS-1$
    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();

    /*!
     * Creates and instance of the subtraction binding.
     */
    protected BinaryOperator.Binding<IModelInteger> createBinding()
    {
        return new Binding();
    }

    /*!
     * Binding for subtraction operation of integers.
     */
    private static class Binding
        extends BinaryOperator.Binding<IModelInteger>
        implements IModelInteger
    {
        public Binding()
        {
        }

        /*!
         * Calculates the difference between left and right operands.
         */
        public long getInteger()
        {
            return leftOperand.getInteger() - rightOperand.getInteger();
        }

        /*!
         * Does nothing; the difference cannot be set.
         */
        public void setInteger(long i)
        {
        }

    }

    /*!
     * Operator factory for integer subtraction. This factory uses operator "-".
     */
    private static class Factory
        extends BinaryOperator.Factory<IModelInteger, IUriInteger>
    {
        /*!
         * Constructs the subtraction factory.
         */
        private Factory()
        {
            super(OP);
        }

        /*!
         * Instantiates the subtraction binding.
         */
        protected BinaryOperator<IModelInteger, IUriInteger> createOperator()
        {
            return new SubtractionOperator();
        }

    }

}
