/*
 * Boolean "!" operator whose binding inverts its single operand on reads and, unlike the binary
 * logical operators, inverts written values back into the operand.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IUriBoolean;

/**
 * Implements a GRACE expression logical not operator.
 */
class LogicalNotOperator extends UnaryOperator<IModelBoolean, IUriBoolean>
    implements IUriBoolean
{
    /**
     * Shared factory that parses the "!" symbol into a LogicalNotOperator.
     */
    static IOperatorFactory<IModelBoolean, IUriBoolean> factory = new Factory();
    
    private static final String OP = "!";
    
    private static class Factory extends UnaryOperator.Factory<IModelBoolean, IUriBoolean> {
        private Factory() {
            super(OP);
        }

        @Override
        protected UnaryOperator<IModelBoolean, IUriBoolean> createOperator() {
            return new LogicalNotOperator();
        }
    }
    
    protected UnaryOperator.Binding<IModelBoolean> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends UnaryOperator.Binding<IModelBoolean>
        implements IModelBoolean
    {
        public boolean getBoolean() {
            // Reads the operand fresh each time, so the result follows every operand change.
            return !operand.getBoolean();
        }

        public void setBoolean(boolean value) {
            // Setting true stores false in the operand, so getBoolean then returns the true that
            // was written.
            operand.setBoolean(!value);
        }
    }
}
