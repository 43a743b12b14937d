package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;

import java.util.ArrayList;

/**
 * Description - An enumeration variable modeling object that is used as a master selection item
 */
public class ListVariable extends AbstractVariable<IModelEnumeration> implements IModelEnumeration
{

    ArrayList<String> values;

    {
        values = new ArrayList<String>(1);
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelEnumeration#getEnumeratedValues()
     */
    public ArrayList<String> getEnumeratedValues()
    {
        return values;
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelEnumeration#getGuid(int)
     */
    public String getGuid(int ordinal)
    {
        if (this.values != null && this.values.size() > ordinal && ordinal >= 0)
            return this.values.get(ordinal);
        return ""; //$NON-NLS-1$
    }

    /**
     * Sets the enumerated values.
     * 
     * @param values
     *            The new enumerated values
     */
    public void setEnumeratedValues(ArrayList<String> values)
    {
        this.values = values;
    }
}
