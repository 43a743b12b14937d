/*
 * Boolean "||" operator whose binding is true when either operand reads true, evaluated on each
 * read; the Factory registers the symbol and creates instances, and writes to the result are
 * discarded.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IUriBoolean;

/**
 * Implements a GRACE expression logical or operator.
 */
public class LogicalOrOperator extends BinaryOperator<IModelBoolean, IUriBoolean> 
    implements IUriBoolean
{
    /**
     * Shared factory that parses the "||" symbol into a LogicalOrOperator.
     */
    static IOperatorFactory<IModelBoolean, IUriBoolean> factory = new Factory();
    private static final String OP = "||";
    
    private static class Factory extends BinaryOperator.Factory<IModelBoolean, IUriBoolean> {
        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelBoolean, IUriBoolean> createOperator() 
        {
            return new LogicalOrOperator();
        }
    }
    
    protected BinaryOperator.Binding<IModelBoolean> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends BinaryOperator.Binding<IModelBoolean>
        implements IModelBoolean
    {
        public boolean getBoolean() {
            // Java's || short-circuits, so the right operand is not read when the left is true.
            // For example, true and anything gives true after a single operand read.
            if (leftOperand.getBoolean() || rightOperand.getBoolean()) {
                return true;
            }
            return false;
        }

        /**
         * The binding keeps no state of its own, so a written value is lost.
         */
        public void setBoolean(boolean value) {
            // does nothing... cannot send back.
        }
    }
}
