/*
 * Base adapter for controls that show a bound label and a bound image. Subclasses supply access to
 * the widget's label and image. doUpdateWidgetFromObjectModel pushes a changed label to the widget
 * and, when the image path changes, loads the image through the file locator and swaps it in.
 * Either change reflows the scrolled page given to bindLabel, unless the control's layout data is
 * FormData. The adapter disposes the image it loaded when it replaces it and in dispose.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.adapters.LabelBindingsAdapter;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Control;

/**
 * A widget showing a bound label and a bound image.
 */
public abstract class AbstractModelImage<T extends Control, B extends LabelBindingsAdapter> extends ModelControl<T, B> {

	private IModelString imageAdapter;

	private IFileLocator imageLocator;

	private String imagePath;

	private Image loadedImage;

	private WidgetFactoryContext.ScrolledPage page;

	protected AbstractModelImage(T control, B bindings) {
		super(control, bindings);
	}

	protected abstract String getLabel();

	protected abstract void setLabel(String label);

	protected abstract Image getImage();

	protected abstract void setImage(Image image);

	public void bindLabel(IUriString uri, IBindingContext bindingContext) {
		getBindings().bindLabel(uri, bindingContext, this);
	}

	/** Binds the label; a change of its length lays the page out again. */
	public void bindLabel(IUriString uri, IBindingContext bindingContext, WidgetFactoryContext.ScrolledPage page) {
		this.page = page;
		bindLabel(uri, bindingContext);
	}

	public void bindImage(IUriString uri, IFileLocator locator, IBindingContext bindingContext) {
		// Releases any earlier image binding before binding the new URI.
		imageAdapter = UriString.unbind(imageAdapter, this);
		imageLocator = locator;
		imageAdapter = UriString.bind(uri, bindingContext, this);
	}

	@Override
	protected void doValueChanged() {
		// a label changes nothing in the model
	}

	@Override
	public void doUpdateWidgetFromObjectModel() {
		super.doUpdateWidgetFromObjectModel();
		String label = getBindings().getLabel();
		// A null or unchanged label neither updates the widget nor reflows the page.
		if (label != null && !label.equals(getLabel())) {
			setLabel(label);
			reflowPage();
		}
		String path = imageAdapter == null ? null : imageAdapter.getString();
		// An empty or unchanged path, or a missing locator, leaves the current image alone.
		if (path != null && path.length() > 0 && !path.equals(imagePath) && imageLocator != null) {
			// The path is recorded before loading, so a path that fails to load is not tried again
			// until it changes.
			imagePath = path;
			URL url = imageLocator.getAbsoluteURL(UriUtility.getPath(path));
			Image image = url == null ? null : ImageDescriptor.createFromURL(url).createImage(false);
			if (image != null) {
				setImage(image);
				// The old image is disposed only after the widget has been given the new one.
				if (loadedImage != null) {
					loadedImage.dispose();
				}
				loadedImage = image;
				reflowPage();
			}
		}
	}

	/** Lays the page out again after the widget's size changed. */
	protected void reflowPage() {
		if (page != null && !(getControl().getLayoutData() instanceof FormData)) {
			page.reflow();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		getBindings().unbindLabel(this);
		imageAdapter = UriString.unbind(imageAdapter, this);
		if (loadedImage != null) {
			loadedImage.dispose();
			loadedImage = null;
		}
	}
}
