package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractLiteralBinding;

/**
 * Description - An integer literal modeling object that forwards it's operand text at runtime
 */
public class IntegerLiteral extends AbstractLiteralBinding<IModelInteger> implements IModelInteger, IUriInteger
{

    private long literal;

    /**
     * @param literal
     *            The integer literal
     */
    public IntegerLiteral(long literal)
    {
        this.literal = literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelInteger#getInteger()
     */
    public long getInteger()
    {
        return literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelInteger#setInteger(long)
     */
    public void setInteger(long value)
    {
        // No op
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriInteger#toOperandText()
     */
    public String toOperandText()
    {
        return Long.toString(literal);
    }

}
