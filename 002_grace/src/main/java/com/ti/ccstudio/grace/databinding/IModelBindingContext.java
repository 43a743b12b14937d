/*
 * Factory for typed bindings keyed by full GUID: string, boolean, integer, index, enumeration,
 * float, reference, and command handlers for actions. It also sets a display radix on a string
 * binding and receives activation changes.
 */
package com.ti.ccstudio.grace.databinding;

import com.ti.ccstudio.grace.data.IActivationListener;

import org.eclipse.core.commands.IHandler;

public interface IModelBindingContext extends IActivationListener {
	IModelString bindString(String fullGuid);
	IModelBoolean bindBoolean(String fullGuid);
	IModelInteger bindInteger(String fullGuid);
	IModelInteger bindIndex(String fullGuid);
	IModelEnumeration bindEnumeration(String fullGuid);
	IHandler bindAction(String fullGuid);
	IModelFloat bindFloat(String fullGuid);
	void setRadix(IModelString adapter, int radix);
	/** Binds a reference to a model element ("ref:" links) as its name. */
	IModelString bindReference(String fullGuid);
}
