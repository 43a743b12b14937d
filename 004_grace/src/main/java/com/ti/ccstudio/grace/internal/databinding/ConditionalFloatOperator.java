/*
 * Float form of the conditional operator. ConditionalOperator does the parsing and binding, and
 * this class only supplies the typed element and runtime binding. The Binding passes getFloat and
 * setFloat to the branch picked by the condition each time one of them is called.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IUriFloat;

/**
 * This class implements the conditional operator for an element that is
 * float data.
 */
public class ConditionalFloatOperator extends ConditionalOperator<IModelFloat, IUriFloat> implements
        IUriFloat {

    @Override
    protected ConditionalOperator.Binding<IModelFloat> createBinding() {
        return new Binding();
    }

    static Factory factory = new Factory();

    /**
     * Factory for creating conditional operator instances.
     */
    static class Factory extends ConditionalOperator.Factory<IModelFloat, IUriFloat> {

        private Factory() {
        }

        @Override
        protected ConditionalOperator<IModelFloat, IUriFloat> createOperator() {
            return new ConditionalFloatOperator();
        }
    }

    private static class Binding extends ConditionalOperator.Binding<IModelFloat> implements
            IModelFloat {

        @Override
        public double getFloat() {
            return getConditionalBranch().getFloat();
        }

        @Override
        public void setFloat(double f) {
            // A write goes only to the branch selected now; if the condition later flips, reads
            // come from the other, unwritten branch.
            getConditionalBranch().setFloat(f);
        }

    }

}
