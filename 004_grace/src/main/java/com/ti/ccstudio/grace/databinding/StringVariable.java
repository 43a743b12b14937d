package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;

/**
 * Description - A string variable modeling object that forwards it's operand as an enumerated variable at runtime.
 */
public class StringVariable extends AbstractVariable<IModelString> implements IModelString
{

    private String value = ""; //$NON-NLS-1$

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelString#getString()
     */
    public String getString()
    {
        return value;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelString#setString(java.lang.String)
     */
    public void setString(String value)
    {
        this.value = value;
        notifyChangeListeners();
    }
}
