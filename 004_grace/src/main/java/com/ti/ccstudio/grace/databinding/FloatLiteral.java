package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractLiteralBinding;

/**
 * Description - A floating point literal modeling object that forwards it's operand text at runtime
 */
public class FloatLiteral extends AbstractLiteralBinding<IModelFloat> implements IModelFloat, IUriFloat
{

    private double literal;

    public FloatLiteral(double literal)
    {
        this.literal = literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelFloat#getFloat()
     */
    public double getFloat()
    {
        return literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelFloat#setFloat(double)
     */
    public void setFloat(double value)
    {
        // No op

    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriFloat#toOperandText()
     */
    public String toOperandText()
    {
        return Double.toString(literal);
    }
}
