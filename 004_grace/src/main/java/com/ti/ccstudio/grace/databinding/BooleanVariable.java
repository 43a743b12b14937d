package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;

/**
 * Description - A boolean variable modeling object that forwards it's operand as an enumerated variable at runtime.
 */
public class BooleanVariable extends AbstractVariable<IModelBoolean> implements IModelBoolean
{

    private boolean value;

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelBoolean#getBoolean()
     */
    public boolean getBoolean()
    {
        return value;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelBoolean#setBoolean(boolean)
     */
    public void setBoolean(boolean value)
    {
        this.value = value;
        notifyChangeListeners();
    }

}
