package com.ti.grace.ui.snippets.model;

import com.ti.grace.ui.snippets.core.ISnippetCategory;
import com.ti.grace.ui.snippets.core.ISnippetItem;
import com.ti.grace.ui.snippets.prefs.GraceSnippetsPreferencePage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

/**
 * Class used for managing snippets. This includes the creation of various
 * categories and snippet entries. Also this class provides the ability to
 * enable and disable certain snippet files. Typically categories would be
 * enabled and disabled based on project selection within the Eclipse
 * environment.
 * 
 */
public class SnippetManager
{
    /** Map containing all the snippets categories and their respective entries. */
    TreeMap<String, ISnippetCategory> snippetCategories = new TreeMap<String, ISnippetCategory>();

    /**
     * Holds the files and their respective snippet repositories.
     */
    HashMap<File, SnippetRepository> loadedFiles = new HashMap<File, SnippetRepository>();

    /**
     * Reads parse the xml documents
     */
    private TemplateReaderWriter reader = new TemplateReaderWriter();

    /**
     * Contains all snippets that are built into GRACE or user defined.
     */
    private SnippetRepository userDefined;

    /**
     * Constructor
     */
    public SnippetManager()
    {
        // First load up the users template store
        loadUserTemplates();
    }

    /**
     * Get all the categories containing this snippet.
     * 
     * @return Returns a collection of all the categories.
     */
    public Collection<ISnippetCategory> getCategories()
    {
        if (snippetCategories != null)
            return snippetCategories.values();

        return null;
    }

    /**
     * Loads user templates
     */
    public void loadUserTemplates()
    {
        TemplateStore templateStore = GraceSnippetsPreferencePage.createGraceTemplateStore();
        
        try
        {
            templateStore.load();

            if (userDefined == null)
                userDefined = new SnippetRepository();
            
            TemplatePersistenceData[] templates = templateStore.getTemplateData(false);
            userDefined.loadTemplates(templates);
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method loads the templates from the file specified.
     * 
     * @param xmlFile
     *            file containing the templates to load.
     */
    public void loadTemplatesFromFile(File xmlFile)
    {
        if (xmlFile.exists())
        {
            SnippetRepository snippetRepository = loadedFiles.get(xmlFile);

            if (snippetRepository == null)
            {
                snippetRepository = new SnippetRepository();
                loadedFiles.put(xmlFile, snippetRepository);

                try
                {
                    InputStream input = new FileInputStream(xmlFile);

                    try
                    {
                        snippetRepository.loadTemplates(input);
                    }
                    finally
                    {
                        if (input != null)
                            input.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    snippetRepository.unloadTemplates();
                    loadedFiles.remove(xmlFile);
                    return;
                }
            }

            snippetRepository.addRef();
        }
    }

    /**
     * Unloads the templates that belong that to the file specified.
     * 
     * @param xmlFile
     *            The file to unload.
     */
    public boolean unloadTemplatesFromFile(File xmlFile)
    {
        SnippetRepository physicalResource = loadedFiles.get(xmlFile);

        if (physicalResource != null)
        {           
            if (physicalResource.decRef() == 0)
            {
                physicalResource.unloadTemplates();
                loadedFiles.remove(xmlFile);
                return true;
            }
        }

        return false;
    }

    /**
     * This method enables a loaded file it doesn't exist nothing is done.
     * @param enable True if you want to enable. False to disable.
     * @param xmlFile The physical file.
     */
    public void enableRepository(boolean enable, File xmlFile)
    {
        SnippetRepository physicalResource = loadedFiles.get(xmlFile);

        if (physicalResource != null)
            physicalResource.enableSnippets(enable);
    }

    private class SnippetRepository
    {
        /**
         * Reference count
         */
        private int referenceCount = 0;

        /**
         * Increase reference count
         */
        private void addRef()
        {
            referenceCount += 1;
        }

        /**
         * Decrease reference count
         * 
         * @return The reference count after it has been decreased.
         */
        private int decRef()
        {
            referenceCount -= 1;
            return referenceCount;
        }

        /**
         * List of snippet items that belong to this collection
         */
        private ISnippetItem[] snippetItems;

        /**
         * Load the templates
         */
        private void loadTemplates(TemplatePersistenceData[] templates)
        {
            // First make sure templates are unloaded
            unloadTemplates();
            
            if (templates != null)
            {
                snippetItems = new ISnippetItem[templates.length];
                int index = 0;

                // Create a list of SnippetItems from this file
                for (TemplatePersistenceData templateCategory : templates)
                {
                    // Get the context this template belongs
                    String category = templateCategory.getTemplate().getContextTypeId();
                    if((category == null) || (category.length() <=0))
                        category = "<Unknow Category>";
                    
                    // See if this category has already been loaded
                    ISnippetCategory snippetCategory = snippetCategories.get(category);

                    // Create a new category if necessary
                    if (snippetCategory == null)
                    {
                        snippetCategory = new SnippetCategory(category);
                        snippetCategories.put(category, snippetCategory);
                    }

                    SnippetItem snippetItem = new SnippetItem(templateCategory, snippetCategory);
                    snippetItems[index++] = snippetItem;

                    //Add the item into the correct repository
                    snippetCategory.addSnippet(snippetItem);
                }
            }
        }
        
        /**
         * Load the templates from an input stream
         */
        private void loadTemplates(InputStream stream)
        {
            unloadTemplates();
            
            try
            {
                // Create a list of persistence data
                TemplatePersistenceData[] templates = reader.read(stream, null);

                if (templates != null)
                {
                    snippetItems = new ISnippetItem[templates.length];
                    int index = 0;

                    // Create a list of SnippetItems from this file
                    for (TemplatePersistenceData templateCategory : templates)
                    {
                        // Get the context this template belongs
                        String category = templateCategory.getTemplate().getContextTypeId();
                        if((category == null) || (category.length() <=0))
                            category = "<Unknow Category>";
                        
                        // See if this category has already been loaded
                        ISnippetCategory snippetCategory = snippetCategories.get(category);

                        // Create a new category if necessary
                        if (snippetCategory == null)
                        {
                            snippetCategory = new SnippetCategory(category);
                            snippetCategories.put(category, snippetCategory);
                        }

                        SnippetItem snippetItem = new SnippetItem(templateCategory, snippetCategory);
                        snippetItems[index++] = snippetItem;

                        //Add the item into the correct repository
                        snippetCategory.addSnippet(snippetItem);
                    }
                }
            }
            catch (IOException e)
            {
                // Templates all ready unloaded.
                snippetItems = null;
            }
        }

        /**
         * Unload all the snippets entries from this repository.
         */
        private void unloadTemplates()
        {
            // Get the list of items associated with this physical file
            if (snippetItems != null)
            {
                // Remove from category map
                for (ISnippetItem item : snippetItems)
                {
                    ISnippetCategory category = item.getCategory();

                    category.removeSnippet(item);

                    // If category is empty its time to remove it as well
                    if (category.isEmpty())
                        snippetCategories.remove(category.getId());
                }
            }
        }

        /**
         * Enable or disable snippets from view
         * 
         * @param enable
         *            Set to true if this repositories entries should be
         *            visible. false otherwise.
         */
        private void enableSnippets(boolean enable)
        {
            // (DE)ACTIVATE Templates based upon enable, by setting their
            // visibility
            if (snippetItems != null)
            {
                for (ISnippetItem item : snippetItems)
                    item.setVisible(enable);
            }
        }
    }
}
