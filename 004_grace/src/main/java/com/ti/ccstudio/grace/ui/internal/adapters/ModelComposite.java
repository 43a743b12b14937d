package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter;
import com.ti.ccstudio.grace.internal.databinding.UriBoolean;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.ImageRegistry;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The surface of an absolutely laid out page: it draws the page's bound bitmaps
 * (a bitmap of size 0 x 0 fills the page) behind the page's controls.
 */
public class ModelComposite extends ModelControl<Composite, WidgetBindingsAdapter> {

	private class Bitmap implements IModelChangedListener {
		final Rectangle bounds;
		final IModelBoolean visible;
		final IModelString image;

		Bitmap(Rectangle bounds, IUriBoolean visibleUri, IUriString imageUri, IBindingContext bindingContext) {
			this.bounds = bounds;
			this.visible = UriBoolean.bind(visibleUri, bindingContext, this);
			this.image = UriString.bind(imageUri, bindingContext, this);
		}

		Image getImage() {
			if ((visible != null && !visible.getBoolean()) || image == null) {
				return null;
			}
			String path = image.getString();
			return path == null || path.length() == 0 ? null
					: imageRegistry.get(fileLocator.getAbsoluteURL(UriUtility.getPath(path)));
		}

		public void updateWidgetFromObjectModel() {
			refreshBackgroundImage();
		}
	}

	private final IFileLocator fileLocator;

	private final ImageRegistry imageRegistry;

	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public ModelComposite(Composite composite, IModelContext context, IFileLocator fileLocator, ImageRegistry imageRegistry) {
		super(composite, new WidgetBindingsAdapter(context, null));
		this.fileLocator = fileLocator;
		this.imageRegistry = imageRegistry;
		composite.addPaintListener(e -> {
			for (Bitmap bitmap : bitmaps) {
				Image image = bitmap.getImage();
				if (image != null) {
					Rectangle size = image.getBounds();
					if (bitmap.bounds.width == 0 || bitmap.bounds.height == 0) {
						Rectangle area = composite.getClientArea();
						e.gc.drawImage(image, 0, 0, size.width, size.height, 0, 0,
								Math.max(area.width, size.width), Math.max(area.height, size.height));
					} else {
						e.gc.drawImage(image, 0, 0, size.width, size.height, bitmap.bounds.x, bitmap.bounds.y,
								bitmap.bounds.width, bitmap.bounds.height);
					}
				}
			}
		});
	}

	/**
	 * Adds a bitmap drawn at (x, y) with the given size (0 x 0 fills the page).
	 * The link, page and tooltip arguments are those of a clickable bitmap; the page
	 * surface draws the image only.
	 */
	public void addBitMap(int x, int y, int width, int height, IUriBoolean visible, IUriString tooltip,
			IUriString link, IUriString image, IUriString page, IUriString help, IBindingContext bindingContext) {
		bitmaps.add(new Bitmap(new Rectangle(x, y, width, height), visible, image, bindingContext));
	}

	/** Draws the bitmaps again, after one of them changed. */
	public void refreshBackgroundImage() {
		if (!getControl().isDisposed()) {
			getControl().redraw();
		}
	}

	@Override
	protected void doValueChanged() {
		// the surface edits nothing
	}
}
