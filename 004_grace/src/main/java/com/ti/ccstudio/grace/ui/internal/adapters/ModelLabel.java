/*
 * Binds a text and an image to either an SWT Label or the title of a Group, picking the setter by
 * the control's runtime type. With any other control, getLabel and getImage return null and both
 * setters do nothing. A Group takes only text, so images reach Label controls alone.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.LabelBindingsAdapter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * A static label (or the title of a group frame) bound to a text and an image.
 */
public class ModelLabel extends AbstractModelImage<Control, LabelBindingsAdapter> {

	public ModelLabel(Control control, IModelContext context, String guid) {
		super(control, new LabelBindingsAdapter(context, guid));
	}

	@Override
	protected String getLabel() {
		Control c = getControl();
		// The type test decides which getText is used; for example a Group returns its frame
		// title, and a Button would give null.
		return c instanceof Label ? ((Label) c).getText() : c instanceof Group ? ((Group) c).getText() : null;
	}

	@Override
	protected void setLabel(String label) {
		Control c = getControl();
		if (c instanceof Label) {
			((Label) c).setText(label);
		} else if (c instanceof Group) {
			((Group) c).setText(label);
		}
	}

	@Override
	protected Image getImage() {
		return getControl() instanceof Label ? ((Label) getControl()).getImage() : null;
	}

	/**
	 * Setting an image on a Group is ignored, because only the Label branch has an image to set.
	 */
	@Override
	protected void setImage(Image image) {
		if (getControl() instanceof Label) {
			((Label) getControl()).setImage(image);
		}
	}
}
