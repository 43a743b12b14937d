/*
 * Binding context that maps GUID namespaces to binding factories, keeps a default namespace,
 * supplies a file locator and records widget bindings under property GUIDs.
 */
package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.data.IFileLocator;

public interface IBindingContext extends IModelBindingContext {
    IFileLocator getFileLocator();

	void addNamespace(String namespace, IModelBindingContext bindingFactory);
	IModelBindingContext getBindingFactory(String fullGuid);
	String getDefaultNamespace();
	void setDefaultNamespace(String namespace);
	void registerWidgetBinding(String propertyGuid, IBind model);
}
