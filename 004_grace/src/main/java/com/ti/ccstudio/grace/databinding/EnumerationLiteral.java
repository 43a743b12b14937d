package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.internal.databinding.AbstractLiteralBinding;

import java.util.ArrayList;

/**
 * Description - An enumeration literal modeling object that forwards it's operand text as and enumeration set. This may
 * be mutated by setting the enumeration literals. However, it does not have a current value, so it may not be used to
 * model the current value of an object. Multiple GUID's provided in the URI are parsed as semi-column delimited
 * enumerations.
 */
public class EnumerationLiteral extends AbstractLiteralBinding<IModelEnumeration> implements IModelEnumeration, IUriEnumeration
{

    public static final String openingCurlyBracket = "{"; //$NON-NLS-1$
    public static final String closingCurlyBracket = "}"; //$NON-NLS-1$

    private ArrayList<String> literals;
    private String protocol;

    /**
     * @param uri
     *            The URI GUID's are assumed to be provided in enumerations. These are separated by ';' characters.
     */
    public EnumerationLiteral(String uri)
    {
        this.protocol = UriUtility.getProtocol(uri);
        String path = UriUtility.getPath(uri);
        if (path.indexOf(';') > -1)
        {
            String[] enumeratedList = path.split(";"); //$NON-NLS-1$
            literals = new ArrayList<String>(enumeratedList.length);
            for (int i = 0; i < enumeratedList.length; i++)
            {
                literals.add(enumeratedList[i]);
            }
        }
        else
        {
            literals = new ArrayList<String>(1);
            literals.add(path);
        }
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IModelEnumeration#getEnumeratedValues()
     */
    public ArrayList<String> getEnumeratedValues()
    {
        return literals;
    }

    /**
     * Forwards a scoping operand, and escapes (TBD) the enumeration list so mutate the user defined string list for
     * operand parsing in end to end integrator runtime expressions.
     * 
     * @see com.ti.ccstudio.grace.databinding.IUriEnumeration#toOperandText()
     */
    public String toOperandText()
    {
        return openingCurlyBracket + toLiteralString() + closingCurlyBracket;
    }

    private String toLiteralString()
    {
        // TODO - Escape the list first in case a forward slash, colon or homage character is in it!
        StringBuilder builder = new StringBuilder();
        for (String enumeration : literals)
        {
            builder.append(enumeration);
            builder.append(';');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IUriEnumeration#toString()
     */
    public String toString()
    {
        return protocol + toLiteralString();
    }

    public String getGuid(int index)
    {
        if (index >= 0 && index < literals.size())
            return literals.get(index);
        return ""; //$NON-NLS-1$
    }
}
