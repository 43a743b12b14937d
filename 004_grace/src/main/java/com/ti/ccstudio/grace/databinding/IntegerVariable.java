package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;

/**
 * Description - An integer variable modeling object that forwards it's operand as an enumerated variable at runtime.
 */
public class IntegerVariable extends AbstractVariable<IModelInteger> implements IModelInteger
{

    private long value;

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelInteger#getInteger()
     */
    public long getInteger()
    {
        return value;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelInteger#setInteger(long)
     */
    public void setInteger(long value)
    {
        this.value = value;
        notifyChangeListeners();
    }
}
