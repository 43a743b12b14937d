/*
 * Integer division operator. The shared factory splits an expression at the last '/' and builds a
 * DivisionOperator element, whose Binding divides the bound left operand by the bound right one on
 * each read. For "a / b / c" the split gives left "a / b" and right "c", so evaluation runs left
 * to right.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

public class DivisionOperator extends BinaryOperator<IModelInteger, IUriInteger> implements
        IUriInteger {

    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();

    private static final String OP = "/";

    @Override
    protected BinaryOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }

    private static class Factory extends BinaryOperator.Factory<IModelInteger, IUriInteger> {

        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelInteger, IUriInteger> createOperator() {
            return new DivisionOperator();
        }
    }

    private static class Binding extends BinaryOperator.Binding<IModelInteger> implements
            IModelInteger {

        @Override
        public long getInteger() {
            long divisor = rightOperand.getInteger();
            // A zero divisor yields 0 instead of an ArithmeticException, and the left operand is
            // then not read. Otherwise long division truncates toward zero, e.g. 7 / 2 is 3 and -7
            // / 2 is -3.
            long value = divisor == 0 ? 0 : leftOperand.getInteger() / divisor;
            return value;
        }

        @Override
        public void setInteger(long l) {
            // not implemented
        }
    }
}
