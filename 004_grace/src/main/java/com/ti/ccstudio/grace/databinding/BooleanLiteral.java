package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractLiteralBinding;

/**
 * Description - A boolean literal modeling object that forwards it's operand text as "true" or "false"
 */
public class BooleanLiteral extends AbstractLiteralBinding<IModelBoolean> implements IModelBoolean, IUriBoolean
{

    private boolean literal;

    /**
     * @param literal
     *            The boolean literal.
     */
    public BooleanLiteral(boolean literal)
    {
        this.literal = literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelBoolean#getBoolean()
     */
    public boolean getBoolean()
    {
        return literal;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelBoolean#setBoolean(boolean)
     */
    public void setBoolean(boolean value)
    {
        // No op
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriBoolean#toOperandText()
     */
    public String toOperandText()
    {
        return literal ? "true" : "false"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String toString()
    {
        return toOperandText();
    }
}
