package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;

/**
 * The bindings of a text box: a string value, edited as text.
 */
public class TextBoxBindingsAdapter extends AbstractValueBindingsAdapter<IModelString, IUriString> {

	public TextBoxBindingsAdapter(IModelContext context, String id) {
		super(context, id);
	}

	/** Binds the value; the file version of the page is not needed to read it. */
	public void bindValue(IUriString uri, int version, IBindingContext bindingContext, IModelChangedListener listener) {
		bindValue(uri, bindingContext, listener);
	}

	@Override
	public String getText() {
		return modelAdapter == null ? super.getText() : modelAdapter.getString();
	}

	/** @throws RuntimeException if the model refuses the text */
	@Override
	public void setText(String text) {
		if (modelAdapter != null) {
			modelAdapter.setString(text);
		}
	}

	@Override
	public IDataFormatter getFormatter() {
		return modelAdapter instanceof IDataFormatter ? (IDataFormatter) modelAdapter : super.getFormatter();
	}
}
