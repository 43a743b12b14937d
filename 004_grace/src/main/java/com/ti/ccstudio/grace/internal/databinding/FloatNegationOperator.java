/*
 * Unary floating-point "-" operator whose binding returns the negated operand and, unlike the
 * binary float operators, passes writes back by negating them.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IUriFloat;

/**
 * Implements a GRACE expression negation operator.
 */
public class FloatNegationOperator extends UnaryOperator<IModelFloat, IUriFloat>
    implements IUriFloat
{
    /**
     * Shared factory for the unary "-" symbol; FloatSubtractionOperator uses the same symbol as a
     * binary operator.
     */
    static IOperatorFactory<IModelFloat, IUriFloat> factory = new Factory();
    
    private static final String OP = "-";
    
    private static class Factory extends UnaryOperator.Factory<IModelFloat, IUriFloat> {
        private Factory() {
            super(OP);
        }

        @Override
        protected UnaryOperator<IModelFloat, IUriFloat> createOperator() {
            return new FloatNegationOperator();
        }
    }
    
    protected UnaryOperator.Binding<IModelFloat> createBinding() {
        return new Binding();
    }
    
    private static class Binding extends UnaryOperator.Binding<IModelFloat> 
        implements IModelFloat 
    {
        public double getFloat() {
            // Negates the current operand value on every read, for example 2.5 becomes -2.5.
            return -operand.getFloat();
        }

        public void setFloat(double value) {
            // Writing inverts the read, so reading returns what was written. For example, setting
            // 3.5 stores -3.5 in the operand, and getFloat then yields 3.5 again.
            operand.setFloat(-value);
        }
    }
}
