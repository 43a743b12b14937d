/*
 * Base binding context in which every bind call takes two steps. First getBindingFactory chooses
 * the factory for the GUID, then the same-named bind method of that factory is called with
 * resolvedGuid instead of the original GUID. Subclasses must set resolvedGuid inside
 * getBindingFactory. The model and widget namespace prefixes are also defined here.
 */
package com.ti.ccstudio.grace.databinding;

import org.eclipse.core.commands.IHandler;

public abstract class AbstractBindingContext implements IBindingContext {
	public static final String ModelNamespace = "model.";

	public static final String WidgetNamespace = "widget.";

	/**
	 * Shared between getBindingFactory and the bind call that follows it, so the two must run back
	 * to back on one thread; any other lookup in between overwrites it.
	 */
	protected String resolvedGuid;

	@Override
	public IModelString bindString(String guid) {
		return getBindingFactory(guid).bindString(resolvedGuid);
	}

	@Override
	public IModelBoolean bindBoolean(String guid) {
		return getBindingFactory(guid).bindBoolean(resolvedGuid);
	}

	@Override
	public IModelInteger bindInteger(String guid) {
		return getBindingFactory(guid).bindInteger(resolvedGuid);
	}

	@Override
	public IModelInteger bindIndex(String guid) {
		return getBindingFactory(guid).bindIndex(resolvedGuid);
	}

	@Override
	public IModelEnumeration bindEnumeration(String guid) {
		return getBindingFactory(guid).bindEnumeration(resolvedGuid);
	}
	/**
	 * Return a handler bound to the specified action, as provided by the
	 * binding factory resolved for the guid.
	 */
	@Override
	public IHandler bindAction(String guid) {
		return getBindingFactory(guid).bindAction(resolvedGuid);
	}

	@Override
	public IModelFloat bindFloat(String guid) {
		return getBindingFactory(guid).bindFloat(resolvedGuid);
	}
	@Override
	public IModelString bindReference(String guid) {
		return getBindingFactory(guid).bindReference(resolvedGuid);
	}
}
