/*
 * Shows a bound label and an optional bound image on an eclipse forms Hyperlink, and turns a click
 * into onLinkActivated from the parent class. The hyperlink widget itself holds no image, so this
 * class keeps it in a field and paints it from a paint listener.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.LinkBindingsAdapter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A hyperlink bound to a label and a link.
 */
public class ModelHyperlink extends AbstractModelLink<Hyperlink, LinkBindingsAdapter> {

	private Image image;

	public ModelHyperlink(Hyperlink hyperlink, IModelContext context, String guid) {
		super(hyperlink, new LinkBindingsAdapter(context, guid));
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				onLinkActivated();
			}
		});
		// The image is drawn at the widget's top left corner on each paint, and is skipped once it
		// has been disposed.
		hyperlink.addPaintListener(e -> {
			if (image != null && !image.isDisposed()) {
				e.gc.drawImage(image, 0, 0);
			}
		});
	}

	@Override
	protected String getLabel() {
		return getControl().getText();
	}

	@Override
	protected void setLabel(String label) {
		getControl().setText(label);
	}

	@Override
	protected Image getImage() {
		return image;
	}

	/**
	 * The redraw is what makes the paint listener show the new image; storing the field alone
	 * changes nothing on screen.
	 */
	@Override
	protected void setImage(Image image) {
		this.image = image;
		getControl().redraw();
	}
}
