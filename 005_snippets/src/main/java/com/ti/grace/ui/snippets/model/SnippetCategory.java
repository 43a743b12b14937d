package com.ti.grace.ui.snippets.model;

import com.ti.grace.ui.snippets.core.ISnippetCategory;
import com.ti.grace.ui.snippets.core.ISnippetItem;
import com.ti.grace.ui.snippets.core.ISnippetsEntry;

import java.util.TreeSet;

/**
 * A class representing a snippet category.
 * 
 */
class SnippetCategory implements ISnippetCategory {

    /* A collection of snippets within this category */
    private TreeSet<ISnippetItem> snippetItems;

    /* String containing this categories name */
    private String categoryName;

    /**
     * Constructor
     * 
     * @param categoryName
     *            The name of this category.
     */
    SnippetCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Add a snippet to this category.
     * <p>
     * <b>Note:</b> If this snippet already belongs to this category nothing
     * happens.
     * 
     * @param snippet
     *            The snippet to add to this category.
     */
    public void addSnippet(ISnippetItem snippet) {
        if (snippetItems == null)
            snippetItems = new TreeSet<ISnippetItem>();

        snippetItems.add(snippet);
    }

    /**
     * Remove a snippet from this category
     * 
     * @param snippet
     *            The snippet to remove
     */
    public void removeSnippet(ISnippetItem snippet) {
        if (snippetItems != null)
            snippetItems.remove(snippet);
    }

    /**
     * Determine if this category is empty ex. has no snippets
     * 
     * @return <code>True</code> if category is empty.<code>False</code>
     *         otherwise.
     */
    public boolean isEmpty() {
        if ((snippetItems == null) || snippetItems.isEmpty())
            return true;

        return false;
    }

    /**
     * Get the unique identifier for this category.
     * 
     * @return The identifier for this category.
     */
    public String getId() {
        return categoryName;
    }

    /**
     * Get the name for this category.
     * 
     * @return the category name.
     */
    public String getLabel() {
        return categoryName;
    }

    /**
     * Get a brief description about this category, if any.
     * 
     * @return The description of this grouping.
     */
    public String getDescription() {
        return ""; //$NON-NLS-1$
    }

    /**
     * Get the snippets that are part of this category.
     * 
     * @return The snippets that are part of this category. If no snippets exist
     *         null is returned.
     */
    public ISnippetItem[] getSnippetItems() {
        if (!isEmpty())
            return snippetItems.toArray(new ISnippetItem[snippetItems.size()]);
        else
            return null;
    }

    /**
     * Determine if this category is visible.
     * 
     * @return True if this category is visible and should be used for content
     *         assist. <code>False</code> otherwise.
     */
    public boolean isVisble() {
        return !isEmpty();
    }

    /**
     * Compares the object with another snippet item.
     * 
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object.
     */
    public int compareTo(ISnippetsEntry entry) {
        return getLabel().compareTo(entry.getLabel());
    }
}
