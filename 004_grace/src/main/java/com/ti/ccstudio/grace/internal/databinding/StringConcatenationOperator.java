/*
 * String "+" operator whose binding joins the left and right operand strings on every read; the
 * Factory registers the symbol and creates instances, and writes to the result are discarded.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;

/**
 * Implements a GRACE expression string concatenation operator.
 */
class StringConcatenationOperator extends BinaryOperator<IModelString, IUriString>
    implements IUriString
{
    /**
     * Shared string factory for "+"; FloatAdditionOperator registers the same symbol for float
     * operands.
     */
    static IOperatorFactory<IModelString, IUriString> factory = new Factory();
    
    private static final String OP = "+";
    
    private static class Factory extends BinaryOperator.Factory<IModelString, IUriString> {
        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelString, IUriString> createOperator() {
            return new StringConcatenationOperator();
        }
    }
    
    protected BinaryOperator.Binding<IModelString> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends BinaryOperator.Binding<IModelString> 
        implements IModelString 
    {        
        public String getString() {
            // String.valueOf and StringBuilder.append both render a null String as "null". For
            // example, a left operand of "a" and a null right operand give "anull" rather than an
            // exception.
            return new StringBuilder(String.valueOf(leftOperand.getString()))
                .append(rightOperand.getString())
                .toString();
        }

        /**
         * A joined string cannot be split back into its two operands, so writes are dropped.
         */
        public void setString(String value) {
            // does nothing. cannot propagate the change back            
        }
    }
}
