/*
 * Integer "*" operator over long values whose binding returns the product of its two operands on
 * every read; the Factory registers the symbol and creates instances, and writes are discarded.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * Implements a GRACE expression multiplication operator.
 */
public class MultiplicationOperator extends BinaryOperator<IModelInteger, IUriInteger> 
    implements IUriInteger
{
    /**
     * Shared integer factory for "*"; FloatMultiplicationOperator registers the same symbol for
     * float operands.
     */
    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();
    
    private static final String OP = "*";
    
    private static class Factory extends BinaryOperator.Factory<IModelInteger, IUriInteger> {
        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelInteger, IUriInteger> createOperator() {
            return new MultiplicationOperator();
        }
    }
    
    protected BinaryOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends BinaryOperator.Binding<IModelInteger>
        implements IModelInteger
    {
        public long getInteger() {
            // Java long multiplication wraps on overflow instead of throwing. For example, 6 * 7
            // gives 42, but Long.MAX_VALUE * 2 gives -2.
            return leftOperand.getInteger() * rightOperand.getInteger();
        }

        public void setInteger(long value) {
            // does nothing. cannot propagate the change back.
        }
    }
}
