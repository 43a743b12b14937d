/*
 * Binary floating-point "-" operator whose binding subtracts the right operand from the left on
 * every read; the Factory registers the symbol and creates instances, and writes are discarded.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IUriFloat;

/**
 * Implements a GRACE expression subtraction operator.
 */
public class FloatSubtractionOperator extends BinaryOperator<IModelFloat, IUriFloat>
    implements IUriFloat
{
    /**
     * Shared factory for binary "-"; the same symbol is also used by FloatNegationOperator for
     * unary negation.
     */
    static IOperatorFactory<IModelFloat, IUriFloat> factory = new Factory();
    
    private static final String OP = "-";
    
    private static class Factory extends BinaryOperator.Factory<IModelFloat, IUriFloat> {
        private Factory() {
            super(OP);
        }

        @Override
        protected BinaryOperator<IModelFloat, IUriFloat> createOperator() {
            return new FloatSubtractionOperator();
        }
    }
    
    protected BinaryOperator.Binding<IModelFloat> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends BinaryOperator.Binding<IModelFloat>
        implements IModelFloat
    {
        public double getFloat() {
            // Order matters: the left value minus the right value, for example 5.0 - 2.0 gives
            // 3.0, while the swapped operands give -3.0.
            return leftOperand.getFloat() - rightOperand.getFloat();
        }

        public void setFloat(double value) {
            // does nothing. cannot propagate the change back.
        }
    }
}
