package com.ti.grace.ui.snippets.model;

import com.ti.grace.ui.snippets.core.ISnippetVariable;

import org.eclipse.jface.text.templates.TemplateVariable;

/**
 * A class representing a snippet variable
 * 
 */
class SnippetVariable implements ISnippetVariable
{
    /**
     * The template variable used to build this GRACE variable
     */
    private TemplateVariable templateVariable;
    
    /**
     * Constructor
     * @param templateVariable The template variable this variable wraps
     */
    SnippetVariable(TemplateVariable templateVariable)
    {
        this.templateVariable = templateVariable;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getDefaultValue()
    {
        return templateVariable.getVariableType().getName();
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return templateVariable.getName();
    }
}
