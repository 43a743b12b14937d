package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriInteger;

/**
 * An integer expression whose identifiers are bound as list indexes (the index of
 * an enumerated value among its allowed values).
 */
class UriIndex extends UriInteger {

	static IUriBindingFactory<IUriInteger> factory = new Factory();

	UriIndex(String identifier) {
		super(identifier);
	}

	@Override
	public IModelInteger bind(IBindingContext context) {
		return context.bindIndex(identifier);
	}

	private static class Factory extends UriInteger.Factory {
		@Override
		protected IUriInteger bindValue(String identifier) {
			return new UriIndex(identifier);
		}
	}
}
