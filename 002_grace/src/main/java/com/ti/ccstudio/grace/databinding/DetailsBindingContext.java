/*
 * Binding context layered over a parent that swaps in a details factory for one namespace. GUID
 * lookups go to the parent. When the parent returns the factory it held for the chosen namespace
 * at construction, the details factory is returned instead. Other namespaces, the file locator,
 * the default namespace and widget registration all go to the parent. Activation reaches both the
 * parent and the details factory.
 */
package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.data.IFileLocator;

public class DetailsBindingContext extends AbstractBindingContext {
	@Override
	public void setRadix(IModelString adapter, int radix) {
		parentBindingContext.setRadix(adapter, radix);
	}

	@Override
	public void onActivated(boolean activated) {
		parentBindingContext.onActivated(activated);
		detailBindingFactory.onActivated(activated);
	}

	private IModelBindingContext parentBindingFactory;
	private IModelBindingContext detailBindingFactory;

	private AbstractBindingContext parentBindingContext;

	public DetailsBindingContext(IBindingContext parent, IModelBindingContext factory) {
		super();
		// Defaults to the model namespace, so model GUIDs bind against the details factory.
		initialize(parent, factory, ModelNamespace);
	}

	public DetailsBindingContext(IBindingContext parent, IModelBindingContext factory, String namespace) {
		super();
		initialize(parent, factory, namespace);
	}

	private void initialize(IBindingContext parent, IModelBindingContext factory, String namespace) {
		// The parent must be an AbstractBindingContext, or a ClassCastException is thrown, because
		// its resolvedGuid field is read directly after each lookup.
		parentBindingContext = (AbstractBindingContext)parent;
		detailBindingFactory = factory;
		parentBindingFactory = parent.getBindingFactory(namespace);
	}

	@Override
	public IFileLocator getFileLocator() {
		return parentBindingContext.getFileLocator();
	}

	@Override
	public void addNamespace(String name, IModelBindingContext context) {
		parentBindingContext.addNamespace(name, context);
	}

	@Override
	public IModelBindingContext getBindingFactory(String guid) {
		IModelBindingContext factory = parentBindingContext.getBindingFactory(guid);
		// Copies the parent's resolved GUID so the inherited bind methods pass it to whichever
		// factory is returned here, including the details factory.
		resolvedGuid = parentBindingContext.resolvedGuid;
		// Identity comparison against the factory captured at construction.
		if (factory == parentBindingFactory) {
			factory = detailBindingFactory;
		}
		return factory;
	}

	@Override
	public String getDefaultNamespace() {
		return parentBindingContext.getDefaultNamespace();
	}

	@Override
	public void setDefaultNamespace(String newDefaultNamespace) {
		parentBindingContext.setDefaultNamespace(newDefaultNamespace);
	}
	@Override
	public void registerWidgetBinding(String name, IBind adapter) {
		parentBindingContext.registerWidgetBinding(name, adapter);
	}
}
