/*
 * Unary integer "-" operator whose binding returns the negated long operand and passes writes back
 * by negating them, so a read after a write returns the written value.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * Implements a GRACE expression negation operator.
 */
public class NegationOperator extends UnaryOperator<IModelInteger, IUriInteger>
    implements IUriInteger
{
    /**
     * Shared factory for integer unary "-"; FloatNegationOperator uses the same symbol for float
     * operands.
     */
    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();
    
    private static final String OP = "-";
    
    private static class Factory extends UnaryOperator.Factory<IModelInteger, IUriInteger> {
        private Factory() {
            super(OP);
        }

        @Override
        protected UnaryOperator<IModelInteger, IUriInteger> createOperator() {
            return new NegationOperator();
        }
    }
    
    protected UnaryOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends UnaryOperator.Binding<IModelInteger> 
        implements IModelInteger 
    {
        public long getInteger() {
            // Java long negation wraps at one value: 5 gives -5, but Long.MIN_VALUE negates to
            // itself.
            return -operand.getInteger();
        }

        public void setInteger(long value) {
            // Setting 4 stores -4 in the operand, so getInteger then yields 4 again.
            operand.setInteger(-value);
        }
    }
}
