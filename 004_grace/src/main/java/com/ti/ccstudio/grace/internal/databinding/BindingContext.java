package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.AbstractBindingContext;
import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelString;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the list of factories used to create bindings from the different
 * sources.
 */
public class BindingContext extends AbstractBindingContext {

    private HashMap<String, IModelBindingContext> bindings = new HashMap<String, IModelBindingContext>();

    private IFileLocator fileLocator;

    private IModelBindingContext defaultBindingFactory;

    private String defaultNamespace;

    /**
     * @param modelBindingContext
     *            The binding factory for binding model data.
     * @param fileLocator
     *            The object used to resolve file locations.
     */
    public BindingContext(IModelBindingContext modelBindingContext, IFileLocator fileLocator) {
        if (modelBindingContext != null) {
            // We look at the namespace in the url to see if the model should be
            // used.
            addNamespace("model.", modelBindingContext);
        }

        this.fileLocator = fileLocator;

        // Make the model the default.
        setDefaultNamespace("model.");
    }

    /**
     * Adds a model binding context to this binding context.
     * 
     * @param namespace
     *            The namespace associated with the data resolved by <b>context
     *            </b>.
     * @param context
     *            The binding context to add.
     */
    public void addNamespace(String namespace, IModelBindingContext context) {
        bindings.put(namespace, context);

        defaultBindingFactory = bindings.get(defaultNamespace);
    }

    public IFileLocator getFileLocator() {
        return fileLocator;
    }

    /**
     * @see com.ti.ccstudio.grace.internal.databinding.AbstractBindingContext#onActivated(boolean)
     */
    @Override
    public void onActivated(boolean compileData) {
        for (IModelBindingContext c : bindings.values()) {
            c.onActivated(compileData);
        }
    }

    public void setRadix(IModelString modelString, int radix) {
        defaultBindingFactory.setRadix(modelString, radix);
    }

    /**
     * @see com.ti.ccstudio.grace.internal.databinding.AbstractBindingContext#
     *      getBindingFactory(java.lang.String)
     */
    @Override
    public IModelBindingContext getBindingFactory(String guid) {
        for (Map.Entry<String, IModelBindingContext> entry : bindings.entrySet()) {
            if (guid.startsWith(entry.getKey())) {
                resolvedGuid = guid.substring(entry.getKey().length());
                return entry.getValue();
            }
        }

        resolvedGuid = guid;
        return defaultBindingFactory;
    }

    /**
     * @return The name space that doesn't have to be specified in the URI. If
     *         null, the namespace must always be specified in the URI.
     */
    public String getDefaultNamespace() {
        return defaultNamespace;
    }

    /**
     * Defines the name space that will be used if one isn't supplied in the URI
     * to the data.
     * 
     * @param defaultNamespace
     *            The namespace to use.
     */
    public void setDefaultNamespace(String defaultNamespace) {
        this.defaultNamespace = defaultNamespace;
        this.defaultBindingFactory = bindings.get(defaultNamespace);
    }

    /**
     * @see com.ti.ccstudio.grace.databinding.IBindingContext#registerWidgetBinding(java.lang.String,
     *      com.ti.ccstudio.grace.databinding.IBind)
     */
    public void registerWidgetBinding(String uri, IBind binding) {
        IModelBindingContext context = getBindingFactory("widget.");
        if (context instanceof WidgetBindingRegistry) {
            WidgetBindingRegistry registry = (WidgetBindingRegistry) context;

            registry.registerBinding(uri, binding);
        }
    }
}
