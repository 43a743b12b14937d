/*
 * Integer form of the conditional operator. Parsing and binding are inherited from
 * ConditionalOperator, and this class only supplies the typed element and runtime binding. The
 * Binding hands getInteger and setInteger to the branch the condition selects at the time of each
 * call.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * This class implements the conditional operator for an element that is
 * integer-based.
 */
public class ConditionalIntegerOperator extends ConditionalOperator<IModelInteger, IUriInteger>
        implements IUriInteger {

    static Factory factory = new Factory();

    @Override
    protected ConditionalOperator.Binding<IModelInteger> createBinding() {
        return new Binding();
    }

    /**
     * Factory for creating conditional operator instances.
     */
    static class Factory extends ConditionalOperator.Factory<IModelInteger, IUriInteger> {

        private Factory() {
        }

        @Override
        protected ConditionalOperator<IModelInteger, IUriInteger> createOperator() {
            return new ConditionalIntegerOperator();
        }
    }

    private static class Binding extends ConditionalOperator.Binding<IModelInteger> implements
            IModelInteger {

        @Override
        public long getInteger() {
            // The condition is read on every call, so the same binding can return values from
            // different branches over time.
            return getConditionalBranch().getInteger();
        }

        @Override
        public void setInteger(long l) {
            getConditionalBranch().setInteger(l);
        }
    }

}
