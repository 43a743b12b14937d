package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractLiteralBinding;

/**
 * Description - A string literal modeling object that forwards it's operand as a single quoted string. No internal
 * escaping is employed.
 */
public class StringLiteral extends AbstractLiteralBinding<IModelString> implements IModelString, IUriString
{

    public static final String singleQuote = "\'"; //$NON-NLS-1$

    private String literal;

    /**
     * Initializes a String literal binding modeling object.
     * 
     * @param value
     *            The URI for the String literal
     */
    public StringLiteral(String value)
    {
        this.literal = value.replaceAll("'", "\'"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Get the string value for the string literal
     * 
     * @see com.ti.ccstudio.grace.databinding.IModelString#getString()
     */
    public String getString()
    {
        return UriUtility.getPath(literal);
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelString#setString(java.lang.String)
     */
    public void setString(String value)
    {
        // No op!
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriString#toOperandText()
     */
    public String toOperandText()
    {
        String text = getString();
        text.replace("\'", "\'"); //$NON-NLS-1$ //$NON-NLS-2$
        return "\'" + text + "\'"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriString#toString()
     */
    public String toString()
    {
        return this.literal;
    }
}
