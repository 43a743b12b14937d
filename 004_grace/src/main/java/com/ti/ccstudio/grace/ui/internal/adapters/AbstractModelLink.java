package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.adapters.LinkBindingsAdapter;
import com.ti.ccstudio.grace.ui.widgets.HyperLinkListener;

import org.eclipse.swt.widgets.Control;

/**
 * A widget that follows its link, or shows its page, when activated.
 */
public abstract class AbstractModelLink<T extends Control, B extends LinkBindingsAdapter> extends AbstractModelImage<T, B> {

	private IBindingContext linkContext;

	protected AbstractModelLink(T control, B bindings) {
		super(control, bindings);
	}

	public void bindLink(IUriString link, IUriString page, IBindingContext bindingContext) {
		linkContext = bindingContext;
		getBindings().bindLink(link, page, bindingContext, this);
	}

	/** Follows the link; without a link, shows the page (or asks the model to show this widget's target). */
	protected void onLinkActivated() {
		String link = getBindings().getLink();
		String page = getBindings().getPage();
		HyperLinkListener.onLinkActivated(link, page != null ? page : getLabel(), getBindings().getModelContext(),
				linkContext, linkContext == null ? null : linkContext.getFileLocator());
	}

	/** Sets who is told when the page's title changes; only page tabs have one. */
	public void setTitleChangedHandler(ModelPage.ITitleChangedListener listener) {
	}

	@Override
	public void dispose() {
		super.dispose();
		getBindings().unbindLink(this);
	}
}
