package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * The bindings of a link (button, hyperlink, page tab): its label and where it
 * leads, a link and/or a page.
 */
public class LinkBindingsAdapter extends LabelBindingsAdapter {

	private IModelString linkAdapter;

	private IModelString pageAdapter;

	private IUriString link;

	public LinkBindingsAdapter(IModelContext context, String id) {
		super(context, id);
	}

	public void bindLink(IUriString linkUri, IUriString pageUri, IBindingContext bindingContext,
			IModelChangedListener listener) {
		unbindLink(listener);
		link = linkUri;
		linkAdapter = UriString.bind(linkUri, bindingContext, listener);
		pageAdapter = UriString.bind(pageUri, bindingContext, listener);
	}

	public void unbindLink(IModelChangedListener listener) {
		linkAdapter = UriString.unbind(linkAdapter, listener);
		pageAdapter = UriString.unbind(pageAdapter, listener);
	}

	/** @return the link's target, as written ("ref:", "file:", "http:" ...) when it is not bound */
	@Override
	public String getLink() {
		if (linkAdapter == null) {
			return null;
		}
		String target = linkAdapter.getString();
		return target == null && link != null ? link.toString() : target;
	}

	/** @return the name of the page to show, or null */
	public String getPage() {
		return pageAdapter == null ? null : pageAdapter.getString();
	}

	/** @return true when visible, or when the visibility cannot be known yet */
	public boolean getIsVisibleOrStale() {
		return getIsVisible() || isStale();
	}

	private boolean isStale() {
		return (linkAdapter != null && linkAdapter.isStale()) || (labelAdapter != null && labelAdapter.isStale());
	}
}
