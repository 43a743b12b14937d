package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;

/*!
 * IModel = string, comparison operator, IUri = string.
 *
 */
public class StringNotEqualsOperator extends AbstractComparisonOperator<IModelString, IUriString>
{
    static IOperatorFactory<IModelBoolean, IUriBoolean> factory = new Factory("!="); //$NON-NLS-1$

    /*!
     * Constructs a string != binding with the given operator.
     *
     * @param operator is the operator to use to the text.
     */
    StringNotEqualsOperator(String operator)
    {
        super(operator);
    }

    /*!
     * Creates the string != binding.
     */
    @Override
    protected AbstractComparisonOperator.Binding<IModelString> createBinding()
    {
        return new Binding();
    }

    /*!
     * String != operator binding.
     */
    private static class Binding
        extends AbstractComparisonOperator.Binding<IModelString>
    {

        /*!
         * Constructs a string != operation.
         */
        public Binding()
        {
        }

        /*!
         * Returns true if the two string values differ.
         */
        @Override
        public boolean getBoolean()
        {
            if (leftOperand.getString().compareTo(rightOperand.getString()) != 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    /*!
     * String != operator factory.
     */
    private static class Factory
        extends AbstractComparisonOperator.Factory<IModelString, IUriString>
    {

        /*!
         * Constructs a string not-equals factory.
         */
        protected Factory(String operator)
        {
            super(operator, UriString.factory);
        }

        /*!
         * Creates the string != expression.
         */
        @Override
        protected AbstractComparisonOperator<IModelString, IUriString> createOperator()
        {
            return new StringNotEqualsOperator(getOperator());
        }

    }

}
