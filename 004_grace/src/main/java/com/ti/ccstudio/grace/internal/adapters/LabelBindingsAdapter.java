package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.databinding.IDataPersistence;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.AbstractVariable;
import com.ti.ccstudio.grace.internal.databinding.UriString;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Description - An adapter and binding provider for label properties. These have labels, images, descriptions, and help
 * text
 */
public class LabelBindingsAdapter extends WidgetBindingsAdapter
{

    /**
     * The String bound to the label for the control
     */
    protected IModelString labelAdapter;

    /**
     * Initializes the LabelBindingsAdapter.
     * 
     * @param context
     *            The context use to update the label when the context changes.
     * @param id
     *            The widget id used to create listeners, i.e. the URI as the dynamic part.
     */
    public LabelBindingsAdapter(IModelContext context, String id)
    {
        super(context, id);
    }

    /**
     * Binds a URI to the label property
     * 
     * @param uri
     *            The uri for the label property. URI's may be constants or dynamic bindings to other properties of sub
     *            resources. Use the internal URI parser to resolve URI's to their references.
     * @param bindingProvider
     *            The binding provider for supporting dynamic content
     * @param listener
     *            the listener for updating the label
     */
    public void bindLabel(IUriString uri, IBindingContext bindingProvider, IModelChangedListener listener)
    {
        bindLabel(uri, -1, bindingProvider, listener);
    }

    /**
     * Binds data adaptation for a label attribute.
     * 
     * @param uri
     *            The uri for the label property. URI's may be constants or dynamic bindings to other properties of sub
     *            resources. Use the internal URI parser to resolve URI's to their references.
     * @param radix
     *            The radix for numerical labels
     * @param bindingProvider
     *            The binding provider for supporting dynamic content
     * @param listener
     *            the listener for updating the label
     */
    public void bindLabel(IUriString uri, int radix, IBindingContext bindingProvider, IModelChangedListener listener)
    {
        if (labelAdapter != null)
            unbindLabel(listener);
        labelAdapter = UriString.bind(uri, bindingProvider, (listener));
        if (labelAdapter != null && radix > 0)
            bindingProvider.setRadix(labelAdapter, radix);
    }

    /**
     * Removes the binding for the label attribute.
     * 
     * @param listener
     *            The listener that is no longer notified of changes for this attribute with changes
     */
    public void unbindLabel(IModelChangedListener listener)
    {
        labelAdapter = UriString.unbind(labelAdapter, listener);

    }

    /**
     * Returns the string literal for the label property
     * 
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#getLabel()
     */
    public String getLabel()
    {
        if (labelAdapter != null)
            return labelAdapter.getString();
        return super.getLabel();
    }

    /**
     * @see com.ti.ccstudio.grace.adapters.IWidgetBindingsAdapter#getFormatter()
     */
    public IDataFormatter getFormatter()
    {
        if (labelAdapter instanceof IDataFormatter)
        {
            return (IDataFormatter) labelAdapter;
        }
        return null;
    }

    /**
     * Passes the widget id to a persisted label binding before binding the identifier. TODO - Force a refresh and
     * eliminate. This should never happen i.a.w. the Grace data binding architecture.
     * 
     * @param id
     *            The widget id of the adapter
     * @param provider
     *            The binding provider for the label
     * @param listener
     *            The listener that is notified of the label modification
     * 
     * @see com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter#bindIdentifier(java.lang.String,
     *      com.ti.ccstudio.grace.databinding.IBindingContext, com.ti.ccstudio.grace.databinding.IModelChangedListener)
     */
    public void bindIdentifier(String id, IBindingContext provider, IModelChangedListener listener)
    {
        if (id != null && labelAdapter != null && labelAdapter instanceof IDataPersistence)
        {
            ((IDataPersistence) labelAdapter).setWidgetId(id);
        }

        super.bindIdentifier(id, provider, listener);
    }

    /**
     * Binds a boolean value for the action handler enable state.
     */
    protected static class ActionEnabledBinding extends AbstractVariable<IModelBoolean> implements IModelBoolean
    {
        private IHandler actionHandler;

        /**
         * Creates a boolean binding for the enabled state of the action.
         * 
         * @param actionHandler
         *            The action handler for this binding
         */
        public ActionEnabledBinding(IHandler actionHandler)
        {
            this.actionHandler = actionHandler;
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelBoolean#getBoolean()
         */
        public boolean getBoolean()
        {
            return actionHandler == null ? false : actionHandler.isEnabled();
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelBoolean#setBoolean(boolean)
         */
        public void setBoolean(boolean value)
        {
            // no op
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelObject#addChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
         */
        public void addChangeListener(IModelChangedListener listener)
        {
            if (actionHandler != null && listener instanceof IHandlerListener)
            {
                actionHandler.addHandlerListener((IHandlerListener) (listener));
            }
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelObject#removeChangeListener(com.ti.ccstudio.grace.databinding.IModelChangedListener)
         */
        public void removeChangeListener(IModelChangedListener listener)
        {
            if (actionHandler != null && listener instanceof IHandlerListener)
            {
                actionHandler.removeHandlerListener((IHandlerListener) (listener));
            }
        }
    }
}
