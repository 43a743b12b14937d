/*
 * Boolean form of the conditional operator. Parsing and binding come from ConditionalOperator;
 * this class only supplies the typed element and its runtime binding. The static factory makes new
 * instances through createOperator, and the Binding forwards getBoolean and setBoolean to
 * whichever branch the condition selects at the moment of the call.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IUriBoolean;

/**
 * This class implements a boolean conditional operator. It allows expressions
 * of the form: condition ? trueValue : falseValue;
 */
public class ConditionalBooleanOperator extends ConditionalOperator<IModelBoolean, IUriBoolean>
        implements IUriBoolean {

    @Override
    protected ConditionalOperator.Binding<IModelBoolean> createBinding() {
        return new Binding();
    }

    static Factory factory = new Factory();

    /**
     * Factory for creating conditional operator instances.
     */
    static class Factory extends ConditionalOperator.Factory<IModelBoolean, IUriBoolean> {

        private Factory() {
        }

        @Override
        protected ConditionalOperator<IModelBoolean, IUriBoolean> createOperator() {
            return new ConditionalBooleanOperator();
        }
    }

    private static class Binding extends ConditionalOperator.Binding<IModelBoolean> implements
            IModelBoolean {

        @Override
        public boolean getBoolean() {
            // The condition is evaluated again on each read, so a change in it switches which
            // branch's value is returned.
            return getConditionalBranch().getBoolean();
        }

        @Override
        public void setBoolean(boolean b) {
            getConditionalBranch().setBoolean(b);
        }
    }
}
