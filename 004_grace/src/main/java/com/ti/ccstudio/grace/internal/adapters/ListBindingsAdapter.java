package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.StringVariable;
import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;
import com.ti.ccstudio.grace.internal.databinding.UriEnumeration;
import com.ti.ccstudio.grace.internal.databinding.UriString;

import java.util.ArrayList;

/**
 * Widget adaptation model for List controls
 */
public class ListBindingsAdapter extends AbstractValueBindingsAdapter<IModelInteger, IUriInteger>
{

    /**
     * The String enumeration for the labels of the list items
     */
    protected IModelEnumeration labelsAdapter;

    /**
     * The String enumeration for the mapped values of the list items
     */
    protected IModelEnumeration valuesAdapter;

    /**
     * This text is populated when a persisted value is used to identify the selected list item.
     */
    protected IModelString textAdapter;

    /**
     * This selection adapter is notified when the current selection changes or when the labels for the list change.
     */
    protected ModelListSelectionBinding selectionAdapter;

    public ListBindingsAdapter(IModelContext context, String id)
    {
        super(context, id);
    }

    /**
     * Binds display labels to the list elements.
     * 
     * @param labelsUri
     *            The Enumeration URI of the label elements.
     * @param modelContext
     *            The context for the list items
     * @param listener
     *            The listener that is notified upon property changes
     */
    public void bindLabels(IUriEnumeration labelsUri, IBindingContext modelContext, IModelChangedListener listener)
    {
        if (labelsAdapter != null)
            unbindLabels(listener);
        labelsAdapter = UriEnumeration.bind(labelsUri, modelContext, listener);
        if (labelsAdapter != null && selectionAdapter != null)
            labelsAdapter.addChangeListener(selectionAdapter);
    }

    /**
     * Removes the bindings stored in the middle layer and listeners for the labels property
     * 
     * @param listener
     *            The listener to removed
     */
    public void unbindLabels(IModelChangedListener listener)
    {
        if (selectionAdapter != null && labelsAdapter != null)
            labelsAdapter.removeChangeListener(selectionAdapter);

        labelsAdapter = UriEnumeration.unbind(labelsAdapter, listener);
    }

    /**
     * Binds mapped values to the list elements. The listener is only used to release a previous binding.
     * 
     * @param valuesUri
     *            The Enumeration URI of the value elements.
     * @param modelContext
     *            The context for the list items
     * @param listener
     *            The listener of a previous values binding
     */
    public void bindValues(IUriEnumeration valuesUri, IBindingContext modelContext, IModelChangedListener listener)
    {
        if (valuesAdapter != null)
            unbindValues(listener);
        valuesAdapter = UriEnumeration.bind(valuesUri, modelContext, null);
    }

    /**
     * Removes the bindings stored in the middle layer and listeners for the values property
     * 
     * @param listener
     *            The listener to removed
     */
    public void unbindValues(IModelChangedListener listener)
    {
        valuesAdapter = UriEnumeration.unbind(valuesAdapter, listener);
    }

    /**
     * Resolution and binding for persisted list selection Values that are persisted can not be set in the order that
     * they are extracted from the DOM. If a text value is persisted or defaulted, the selection is maintained using the
     * text value instead of the numerical value. Subsequent calls to set text or values only reset the other value.
     * 
     * @param textUri
     *            The resolvable URI for the selection text.
     * @param modelContext
     *            The context for the model resolution
     * @param listener
     *            The listener for changes to the list selection
     */
    public void bindText(IUriString textUri, IBindingContext modelContext, IModelChangedListener listener)
    {
        if (textAdapter != null)
            unbindText(listener);
        textAdapter = UriString.bind(textUri, modelContext, listener);
        if (textAdapter != null && selectionAdapter != null)
            textAdapter.addChangeListener(selectionAdapter);
    }

    /**
     * Removes the listener from the selection text adapter
     * 
     * @param listener
     *            The listener to remove
     */
    public void unbindText(IModelChangedListener listener)
    {
        if (selectionAdapter != null && textAdapter != null)
            textAdapter.removeChangeListener(selectionAdapter);

        textAdapter = UriString.unbind(textAdapter, listener);
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.AbstractValueBindingsAdapter#bindValue(com.ti.ccstudio.grace.databinding.IUriElement,
     *      com.ti.ccstudio.grace.databinding.IBindingContext,
     *      com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void bindValue(IUriInteger valueUri, IBindingContext modelContext, IModelChangedListener listener)
    {
        super.bindValue(valueUri, modelContext, listener);
        if (selectionAdapter != null && modelAdapter != null)
            modelAdapter.addChangeListener(selectionAdapter);
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.AbstractValueBindingsAdapter#unbindValue(com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void unbindValue(IModelChangedListener listener)
    {
        if (selectionAdapter != null && modelAdapter != null)
            modelAdapter.removeChangeListener(selectionAdapter);
        super.unbindValue(listener);
    }

    /**
     * Registers the viewer listener for selection and re-factoring of labels
     * 
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#bindIdentifier(java.lang.String,
     *      com.ti.ccstudio.grace.databinding.IBindingContext, com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void bindIdentifier(String id, IBindingContext provider, IModelChangedListener listener)
    {
        super.bindIdentifier(id, provider, listener);

        if (id != null)
        {
            selectionAdapter = new ModelListSelectionBinding();
            provider.registerWidgetBinding(id + ".selection", selectionAdapter); //$NON-NLS-1$

            if (modelAdapter != null)
                modelAdapter.addChangeListener(selectionAdapter);
            if (textAdapter != null)
                textAdapter.addChangeListener(selectionAdapter);
            if (labelsAdapter != null)
                labelsAdapter.addChangeListener(selectionAdapter);

        }
    }

    /**
     * Releases the listener for selection and re-factoring of labels
     * 
     * @see com.ti.ccstudio.grace.internal.adapters.AbstractValueBindingsAdapter#unbindIdentifier(com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void unbindIdentifier(IModelChangedListener listener)
    {
        if (selectionAdapter != null)
        {
            if (modelAdapter != null)
                modelAdapter.removeChangeListener(selectionAdapter);
            if (textAdapter != null)
                textAdapter.removeChangeListener(selectionAdapter);
            if (labelsAdapter != null)
                labelsAdapter.removeChangeListener(selectionAdapter);
        }
        super.unbindIdentifier(listener);
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#canEnableEdit()
     */
    protected boolean canEnableEdit()
    {
        if (context.isWritable(textAdapter) && super.canEnableEdit())
            return true;
        return false;
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#getSelection()
     */
    public int getSelection()
    {
        if (modelAdapter != null)
            return (int) modelAdapter.getInteger();
        else if (textAdapter != null)
        {
            IModelEnumeration selectionAdapter = (valuesAdapter == null) ? labelsAdapter : valuesAdapter;
            if (selectionAdapter != null)
            {
                String text = textAdapter.getString();
                ArrayList<String> enumeration = selectionAdapter.getEnumeratedValues();
                return enumeration.indexOf(text);
            }
        }
        return -1;
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#setSelection(int)
     */
    public void setSelection(int selection)
    {
        if (modelAdapter == null && textAdapter == null)
        {
            textAdapter = new StringVariable();
        }

        if (modelAdapter != null && modelAdapter.getInteger() != selection)
            modelAdapter.setInteger(selection);

        if (textAdapter != null)
        {
            IModelEnumeration selectionAdapter = (valuesAdapter == null) ? labelsAdapter : valuesAdapter;
            if (selectionAdapter != null)
            {
                String text = (selection < 0) ? "" : selectionAdapter.getEnumeratedValues().get(selection); //$NON-NLS-1$
                if (textAdapter.getString().compareTo(text) != 0)
                    textAdapter.setString(text);
            }
        }

        if (selectionAdapter != null && labelsAdapter != null)
            selectionAdapter.notifyChangeListeners();
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#getText()
     */
    public String getText()
    {
        if (textAdapter != null)
            return textAdapter.getString();
        else if (modelAdapter != null && labelsAdapter != null)
        {
            ArrayList<String> enumeration = labelsAdapter.getEnumeratedValues();
            int index = (int) modelAdapter.getInteger();
            // No selection or a selection outside the labels has no text
            if (index < 0 || index >= enumeration.size())
                return ""; //$NON-NLS-1$
            return enumeration.get(index);
        }
        return super.getText(); // Probably never happens!
    }

    /**
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#setText(java.lang.String)
     */
    public void setText(String selection)
    {
        if (modelAdapter != null)
        {
            IModelEnumeration selectionAdapter = (valuesAdapter == null) ? labelsAdapter : valuesAdapter;
            if (selectionAdapter != null)
            {
                modelAdapter.setInteger(selectionAdapter.getEnumeratedValues().indexOf(selection));
            }
        }
        if (textAdapter != null)
            textAdapter.setString(selection);

        if (selectionAdapter != null && labelsAdapter != null)
            selectionAdapter.notifyChangeListeners();

    }

    /**
     * Returns the bound labels for the list
     * 
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#getSelectionItems()
     */
    public String[] getSelectionItems()
    {
        if (labelsAdapter != null)
        {
            ArrayList<String> enumerationEntries = labelsAdapter.getEnumeratedValues();
            return enumerationEntries.toArray(new String[enumerationEntries.size()]);
        }
        return super.getSelectionItems();
    }

    /**
     * Check and see if a persisted value is associated with the list component. Persisted values are used to identify
     * list controls as a master selection widget. When present, they may be used to enter the list into edit mode from
     * a master selection view.
     * 
     * @return True is the widget should be considered a master selection widget in editmode when the view is bound.
     */
    public boolean isMasterSelectionWidget()
    {
        if (this.selectionAdapter != null
            && (textAdapter == null ? modelAdapter == null : textAdapter instanceof StringVariable))
            return true;
        return false;
    }

    /**
     * This model string may be used as part of an option to link various sections of a view. For this reason, it is
     * important that when hased as part of one option shell, it's value changes are not preceived by a separate option
     * shell.
     */
    private class ModelListSelectionBinding extends AbstractVariable<IModelString> implements IModelString, IModelChangedListener
    {
        public String getString()
        {
            if (labelsAdapter != null)
            {
                int selection = getSelection();
                return labelsAdapter.getGuid(selection);
            }
            return ""; //$NON-NLS-1$
        }

        public void setString(String value)
        {
            if (labelsAdapter != null)
                setSelection(labelsAdapter.getEnumeratedValues().indexOf(value));
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelChangedListener#updateWidgetFromObjectModel()
         */
        public void updateWidgetFromObjectModel()
        {
            if (labelsAdapter != null)
                notifyChangeListeners();
        }
    }
}
