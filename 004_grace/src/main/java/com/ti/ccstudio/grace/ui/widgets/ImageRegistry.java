package com.ti.ccstudio.grace.ui.widgets;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The images of one page, loaded on demand and disposed with the page.
 */
public class ImageRegistry {

	private final HashMap<String, Image> images = new HashMap<String, Image>();

	public ImageRegistry(Composite owner) {
		owner.addDisposeListener(e -> dispose());
	}

	/** @return the image at {@code url}, or null if it cannot be loaded */
	public Image get(URL url) {
		if (url == null) {
			return null;
		}
		String key = url.toString();
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			image = descriptor.createImage(false);
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	private void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
