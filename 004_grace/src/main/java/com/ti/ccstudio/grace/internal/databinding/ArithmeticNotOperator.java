package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * Defines the bitwise NOT operator (~) for a model integer.
 */
public class ArithmeticNotOperator extends UnaryOperator<IModelInteger, IUriInteger> {

    static IOperatorFactory<IModelInteger, IUriInteger> factory = new Factory();

    private static final String OP = "~";

    /**
     * @see com.ti.ccstudio.grace.internal.databinding.UnaryOperator#createBinding()
     */
    @Override
    protected UnaryOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }

    /* This class creates the runtime binding object for this operator. */
    private static class Binding extends UnaryOperator.Binding<IModelInteger> implements
            IModelInteger {

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelInteger#getInteger()
         */
        @Override
        public long getInteger() {
            return ~operand.getInteger();
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelInteger#setInteger(long)
         */
        @Override
        public void setInteger(long l) {
            operand.setInteger(~l);
        }
    }

    /* This class creates the design-time operator. */
    private static class Factory extends UnaryOperator.Factory<IModelInteger, IUriInteger> {

        private Factory() {
            super(OP);
        }

        @Override
        protected UnaryOperator<IModelInteger, IUriInteger> createOperator() {
            return new ArithmeticNotOperator();
        }
    }
}
