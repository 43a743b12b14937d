package com.ti.grace.ui.snippets.model;

import com.ti.grace.ui.snippets.core.ISnippetCategory;
import com.ti.grace.ui.snippets.core.ISnippetItem;
import com.ti.grace.ui.snippets.core.ISnippetVariable;
import com.ti.grace.ui.snippets.core.ISnippetsEntry;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

/**
 * A class representing a snippet entry
 *
 */
class SnippetItem implements ISnippetItem
{    
    /** Persistence template Data */
    private TemplatePersistenceData tempateData;
    
    /** Template for this snippet entry */
    private Template template;
    
    /** Category parent that this snippet belongs to */
    private ISnippetCategory parent;
    
    /** Template buffer created from this template.*/
    private TemplateBuffer templateBuffer = null;
    
    /** Flag determining visibility */
    private boolean visible = true;
    
    /**
     * Constructor
     * @param tempateData The persisted template data for this snippet
     * @param parent The category this snippet belongs to
     */
    SnippetItem(TemplatePersistenceData tempateData, ISnippetCategory parent)
    {
        this.tempateData = tempateData;
        this.parent = parent;
        
        template = tempateData.getTemplate();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return template.getDescription();
    }

    /**
     * {@inheritDoc}
     */
    public String[] getFilters()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getId()
    {
        return tempateData.getId();
    }

    /**
     * {@inheritDoc}
     */
    public String getLabel()
    {
        return template.getName();
    }

    /**
     * {@inheritDoc}
     */
    public ISnippetCategory getCategory()
    {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    public String getContentString()
    {
        return template.getPattern();
    }

    /**
     * {@inheritDoc}
     */
    public ISnippetVariable[] getVariables()
    {
        // Check to see if it is already translated
        if(templateBuffer == null)
        {
            // Convert to templateBuffer.
            TemplateTranslator translator = new TemplateTranslator();
    
            try
            {
                templateBuffer = translator.translate(template);
            }
            catch(TemplateException e)
            {
                e.printStackTrace();
                templateBuffer = new TemplateBuffer(template.getPattern(), new TemplateVariable[0]);
            }
        }
        
        if (templateBuffer != null) {
            TemplateVariable[] variables = templateBuffer.getVariables();
            
            if ((variables != null) && (variables.length > 0))
            {
                ISnippetVariable[] grace_vars = new ISnippetVariable[variables.length];
                
                for(int i = 0; i < variables.length; i++)
                    grace_vars[i] = new SnippetVariable(variables[i]);
                
                return grace_vars;
            }
        }
        
        return new ISnippetVariable[0];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVisble()
    {
        return visible;
    }
    
    /**
     * Sets the visible state for this entry.
     * @param visible
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(ISnippetsEntry entry)
    {
        int result = this.getLabel().compareTo(entry.getLabel());
        
        if(result == 0)
            result = entry.hashCode() - hashCode();
        
        return result;
    }
}
