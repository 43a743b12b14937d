/*
 * Maps a check box's checked state onto the bound boolean model value. With nothing bound it reads
 * as unchecked, and setting the state does nothing.
 */
package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IUriBoolean;

/**
 * The bindings of a check box or toggle button: a boolean value.
 */
public class ToggleBindingsAdapter extends AbstractValueBindingsAdapter<IModelBoolean, IUriBoolean> {

	public ToggleBindingsAdapter(IModelContext context, String id) {
		super(context, id);
	}

	@Override
	public boolean getCheckedState() {
		return modelAdapter != null && modelAdapter.getBoolean();
	}

	@Override
	public void setCheckedState(boolean checked) {
		if (modelAdapter != null) {
			modelAdapter.setBoolean(checked);
		}
	}
}
