/*
 * Integer "%" operator over long values whose binding returns the left operand modulo the right on
 * every read, with a zero divisor giving 0; the Factory registers the symbol and creates
 * instances, and writes are discarded.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * Implements a GRACE expression remainder operator.
 */
public class RemainderOperator extends BinaryOperator<IModelInteger, IUriInteger> 
    implements IUriInteger
{
    /**
     * Shared factory that parses the "%" symbol into a RemainderOperator.
     */
    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();
    
    private static final String OP = "%";
    
    private static class Factory extends BinaryOperator.Factory<IModelInteger, IUriInteger> {
        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelInteger, IUriInteger> createOperator() {
            return new RemainderOperator();
        }
    }
    
    protected BinaryOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends BinaryOperator.Binding<IModelInteger> 
        implements IModelInteger
    {
        public long getInteger() {
            // The right operand is read first, and the left is read only when the divisor is
            // non-zero.
            long divisor = rightOperand.getInteger();
            // A zero divisor yields 0 instead of Java's ArithmeticException. Otherwise the sign
            // follows the dividend: 7 % 3 gives 1 and -7 % 3 gives -1.
            return divisor == 0 ? 0 : leftOperand.getInteger() % divisor;
        }

        public void setInteger(long value) {
            // does nothing. cannot propagate the change back.
        }
    }
}
