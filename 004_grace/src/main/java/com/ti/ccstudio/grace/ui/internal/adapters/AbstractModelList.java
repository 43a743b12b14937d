package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.adapters.ListBindingsAdapter;
import com.ti.ccstudio.grace.internal.databinding.UriEnumeration;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Control;

abstract class AbstractModelList<T extends Control, B extends ListBindingsAdapter>
	extends AbstractModelValue<T, IModelInteger, IUriInteger, B>
{
    protected WidgetFactoryContext.ScrolledPage formPage = null;
    private boolean recursiveCall = false;
    private boolean sorted  = false;			// set to true to enable sorted List
    SortedEntry[] sortedListItems = null;

    protected AbstractModelList(T control, B bindings) {
	super(control, bindings);
    }

    /**
     * Binds the list items that this widget should contain
     * 
     * @param pattern the URI path to the value to bind.
     * @param bindings the context to bind within.
     * @param theFormPage the enclosing form page.
     */
    public void bindLabels(IUriEnumeration pattern, IBindingContext bindings,
	WidgetFactoryContext.ScrolledPage theFormPage) {
        getBindings().bindLabels(pattern, bindings, this);
	formPage = theFormPage;
    }

    /**
     * Binds the list selection.  The selection is represented by the list
     * item "value" and not it's "label".
     * 
     * @param pattern the URI path to the value to bind.
     * @param bindings the context to bind within.
     */
    public void bindValues(IUriEnumeration pattern, IBindingContext bindings) {
        getBindings().bindValues(pattern, bindings, null);
    }

    /**
     * Binds the text of this list.
     * 
     * @param UriBuilder the URI path to the value to bind.
     * @param bindings the context to bind within.
     */
    public void bindText(IUriString UriBuilder, IBindingContext bindings) {
        getBindings().bindText(UriBuilder, bindings, this);
    }

    public void dispose()
    {
	super.dispose();
	getBindings().unbindLabels(this);
	getBindings().unbindValues(this);
	getBindings().unbindText(this);
    }

    /*
     * For display of the list items.
     */
    protected abstract void setListItems(String []items);
    protected abstract String [] getListItems();
    
    /*
     * Get and set selection in the bound list.
     */
    protected abstract void setSelection(int index);
    protected abstract int  getSelection();
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(
     *	org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent event)
    {
	onValueChanged();
    }

    /*
     * Preserve the current selection of this list into the model
     * when the model has changed.
     */
    protected void doValueChanged() {
	getBindings().setSelection(toUnsorted(getSelection()));
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
     *	org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent event)
    {
        widgetSelected(event);
    }
    
    /*
     * Update the widget's display here in response to a change in the
     * underlying data model.
     */
    public void doUpdateWidgetFromObjectModel() {
	if (recursiveCall) {
	    return;
	}

	// update the widget's list of items if they don't match the model
	try {
	    recursiveCall = true;

	    String []modelItems = getBindings().getSelectionItems();
	    int selection = toUnsorted(getSelection());
 
	    // apply sort order to model items if necessary
            if (sorted && (modelItems != null) && (modelItems.length > 1)) {
		sortListItems(modelItems);
            }

	    String []widgetItems = getListItems();
	    boolean bMatchingItems =
		(widgetItems != null) &&
		    UriEnumeration.compareEnumeratedValues(widgetItems,
			modelItems);

	    if (!bMatchingItems) {
		if (getBindings().isMasterSelectionWidget()) {
		    recursiveCall = true;
		    int index = widgetItems.length;

		    //  Handle cases where we add/delete an item from the
		    //	array of strings.  Determine if the selection should
		    //	change with respect to the list items that have
		    //	changed.
		    if (index < modelItems.length) {
			if ((index > 0) || (getBindings().getSelection() < 0))
			{
			    //  i points to the location of the new model item.
			    int i;
			    for (i = 0;
				(i < widgetItems.length) &&
				    (modelItems[i].compareTo(widgetItems[i])
					== 0);
				++i) {
			    }

			    getBindings().setSelection(toUnsorted(i));
			}
		    } else {
			if (widgetItems.length > modelItems.length) {
			    int nMinValue = Math.min(getSelection(),
				modelItems.length - 1);
			    getBindings().setSelection(toUnsorted(nMinValue));
			} else {
			    getBindings().setSelection(selection);
			}
		    }
		}

		setListItems(modelItems);
		reflow();
	    }
	} catch (Exception ex) {
	} finally {
	    recursiveCall = false;
	}
	
	// Update the widget's selection
	try {
	    int i = toSorted(getBindings().getSelection());

	    if (getSelection() != i) {
		setSelection(i);
	    }
	} catch (Exception ex) {
	}

	super.doUpdateWidgetFromObjectModel();
    }

    protected void reflow() {
	if ((formPage != null) &&
	    !(getControl().getLayoutData() instanceof FormData)) {
		formPage.reflow();
	}
    }
    
    public void setSorted(boolean enable)
    {
	sorted = enable;
    }

    private static class SortedEntry implements Comparable<SortedEntry>
    {
    	SortedEntry(String theValue, int theIndex)
    	{
    	    value = theValue;
    	    index = theIndex;
        }

        public int compareTo(SortedEntry rhs)
        {
    	    int compare = 0;
    	    int length = Math.min(rhs.value.length(), value.length());

    	    for (int i = 0; (compare == 0) && (i < length); ++i) {
    		char c1 = rhs.value.charAt(i);
    		char c2 = value.charAt(i);
    		compare = Character.toLowerCase(c2)
    			- Character.toLowerCase(c1);
    		if (compare == 0) {
    		    compare = c1 - c2;
    		}
    	    }

    	    if (compare == 0) {
    		compare = value.length() - rhs.value.length();
    	    }

            return compare;
        }

        @Override
        public String toString()
        {
    	    return value + " (index = " + index + ")";
        }

        private String value;
        private int index;
    }

    /**
     * Convert a list item content array into one that is sorted.
     *
     * @param modelItems
     */
    private void sortListItems(String []modelItems)
    {
    	sortedListItems = new SortedEntry[modelItems.length];
    	for (int i = 0; i < modelItems.length; ++i) {
            sortedListItems[i] = new SortedEntry(modelItems[i], i);
        }

        Arrays.sort(sortedListItems);

        // update model items with sorted array
	for (int i = 0; i < modelItems.length; ++i) {
	    modelItems[i] = sortedListItems[i].value;
        }
    }
        
    private int toUnsorted(int value)
    {
        if (sorted && (sortedListItems != null) &&
    	    (value >= 0 && value < sortedListItems.length)) {
    		value = sortedListItems[value].index;
        }
        return value;
    }

    private int toSorted(int value)
    {
    	if (sorted && (sortedListItems != null) &&
    	    (value >= 0 && value < sortedListItems.length)) {
    	    for (int i = sortedListItems.length; i-- > 0; ) {
    		if (sortedListItems[i].index == value) {
    		    value = i;
    		    break;
    		}
    	    }
    	}

        return value;
    }
}
