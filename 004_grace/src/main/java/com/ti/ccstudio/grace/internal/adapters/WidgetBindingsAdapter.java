/*
 * The visibility, enabled and tooltip adapters follow one pattern: each bind method first unbinds
 * the old adapter with the same listener, then stores the one returned by UriBoolean or UriString.
 * Problem state and the fallback hover text come from the model context, keyed by the guid. The
 * text, selection, image, label and link accessors are empty defaults for subclasses to override.
 */
package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IGraphicalWidget;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.adapters.IProblemReport;
import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriBoolean;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * The model bindings of a widget: visibility, enabled state and tooltip, and the
 * widget's id under which its own values can be bound ("widget." namespace).
 * Values not bound have the widget's defaults (visible, enabled, no text).
 */
public class WidgetBindingsAdapter implements IGraphicalWidget {

	protected IModelContext context;

	/**
	 * The id given at construction keys the context's problem report and hover text; if it or the
	 * context is null, both give nothing.
	 */
	private final String guid;

	private IModelBoolean visibleAdapter;

	private IModelBoolean enabledAdapter;

	private IModelString tooltipAdapter;

	public WidgetBindingsAdapter(IModelContext context, String id) {
		this.context = context;
		this.guid = id;
	}

	public void bindVisible(IUriBoolean uri, IBindingContext bindingContext, IModelChangedListener listener) {
		unbindVisible(listener);
		visibleAdapter = UriBoolean.bind(uri, bindingContext, listener);
	}

	public void unbindVisible(IModelChangedListener listener) {
		visibleAdapter = UriBoolean.unbind(visibleAdapter, listener);
	}

	public void bindEnabled(IUriBoolean uri, IBindingContext bindingContext, IModelChangedListener listener) {
		unbindEnabled(listener);
		enabledAdapter = UriBoolean.bind(uri, bindingContext, listener);
	}

	public void unbindEnabled(IModelChangedListener listener) {
		enabledAdapter = UriBoolean.unbind(enabledAdapter, listener);
	}

	public void bindTooltip(IUriString uri, IBindingContext bindingContext, IModelChangedListener listener) {
		unbindTooltip(listener);
		tooltipAdapter = UriString.bind(uri, bindingContext, listener);
	}

	public void unbindTooltip(IModelChangedListener listener) {
		tooltipAdapter = UriString.unbind(tooltipAdapter, listener);
	}

	/** Registers the widget's visibility and enabled state as "widget.&lt;id&gt;.visible" and ".enabled". */
	public void bindIdentifier(String id, IBindingContext bindingContext, IModelChangedListener listener) {
		if (id != null && bindingContext != null) {
			register(bindingContext, id + ".visible", visibleAdapter);
			register(bindingContext, id + ".enabled", enabledAdapter);
		}
	}

	/**
	 * Only bound values are registered, so an unbound visible or enabled state never appears under
	 * the widget's name.
	 */
	protected static void register(IBindingContext bindingContext, String name, IBind binding) {
		if (binding != null) {
			bindingContext.registerWidgetBinding(name, binding);
		}
	}

	public void unbindIdentifier(IModelChangedListener listener) {
		// the registry forgets the widget's bindings when they are disposed
	}

	public IModelContext getModelContext() {
		return context;
	}

	public String getGuid() {
		return guid;
	}

	public IProblemReport getProblemReport() {
		// getHasErrors, getHasWarnings and getDecoratorHoverText all go through this, so a null
		// guid or a null context means no errors, no warnings and no hover text.
		return guid == null || context == null ? null : context.getProblemReport(guid);
	}

	public IDataFormatter getFormatter() {
		return null;
	}

	/** @return true when the bound values can be changed in the model */
	protected boolean canEnableEdit() {
		return true;
	}

	/**
	 * Reports the concrete class's simple name, for example ToggleBindingsAdapter.
	 */
	public String getType() {
		return getClass().getSimpleName();
	}

	public boolean getIsVisible() {
		return visibleAdapter == null || visibleAdapter.getBoolean();
	}

	public boolean getIsEnabled() {
		// A widget is enabled only if its bound enabled value is true (or unbound) and
		// canEnableEdit agrees, so value adapters can disable a widget whose model cannot be
		// written.
		return (enabledAdapter == null || enabledAdapter.getBoolean()) && canEnableEdit();
	}

	public String getToolTipText() {
		if (tooltipAdapter != null) {
			return tooltipAdapter.getString();
		}
		// An explicit tooltip binding wins even when its string is null; the context's hover text
		// applies only when there is no binding.
		return guid == null || context == null ? null : context.getHoverText(guid);
	}

	public String getText() {
		return null;
	}

	public void setText(String text) {
	}

	public int getSelection() {
		return -1;
	}

	public void setSelection(int selection) {
	}

	public String[] getSelectionItems() {
		return new String[0];
	}

	public String getImage() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public boolean getCheckedState() {
		return false;
	}

	public void setCheckedState(boolean checked) {
	}

	public String getLink() {
		return null;
	}

	public boolean getHasErrors() {
		IProblemReport report = getProblemReport();
		return report != null && report.hasErrors();
	}

	public boolean getHasWarnings() {
		IProblemReport report = getProblemReport();
		return report != null && report.hasWarnings();
	}

	public String getDecoratorHoverText() {
		IProblemReport report = getProblemReport();
		return report == null ? null : report.getMessage();
	}

	public void getBinding(String propertyName) {
	}
}
