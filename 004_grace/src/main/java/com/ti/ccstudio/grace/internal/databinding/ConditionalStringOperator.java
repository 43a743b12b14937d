/*
 * String form of the conditional operator. It inherits parsing and binding from
 * ConditionalOperator and only supplies the typed element and runtime binding. The Binding sends
 * getString and setString to whichever branch the condition selects at the time of the call.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;

/**
 * This class implements the conditional operator for strings.
 */
public class ConditionalStringOperator extends ConditionalOperator<IModelString, IUriString>
        implements IUriString {

    @Override
    protected ConditionalOperator.Binding<IModelString> createBinding() {
        return new Binding();
    }

    static Factory factory = new Factory();

    /**
     * Factory for creating conditional operator instances.
     */
    static class Factory extends ConditionalOperator.Factory<IModelString, IUriString> {

        private Factory() {
        }

        @Override
        protected ConditionalOperator<IModelString, IUriString> createOperator() {
            return new ConditionalStringOperator();
        }
    }

    private static class Binding extends ConditionalOperator.Binding<IModelString> implements
            IModelString {

        @Override
        public String getString() {
            return getConditionalBranch().getString();
        }

        @Override
        public void setString(String s) {
            // Only the branch selected at this moment receives the string; the other branch keeps
            // its value.
            getConditionalBranch().setString(s);
        }
    }
}
