package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;

/**
 * Description - A floating point variable modeling object that notifies its listeners when the value changes.
 */
public class FloatVariable extends AbstractVariable<IModelFloat> implements IModelFloat
{

    private double value;

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelFloat#getFloat()
     */
    public double getFloat()
    {
        return value;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelFloat#setFloat(double)
     */
    public void setFloat(double value)
    {
        this.value = value;
        notifyChangeListeners();
    }
}
