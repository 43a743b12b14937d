package com.ti.ccstudio.grace.ui.widgets;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * The colours of one page, created on demand and disposed with the page.
 */
public class ColorRegistry {

	private final HashMap<Integer, Color> colors = new HashMap<Integer, Color>();

	private final Composite owner;

	public ColorRegistry(Composite owner) {
		this.owner = owner;
		owner.addDisposeListener(e -> dispose());
	}

	/** @return the SWT colour of an RGB value, kept until the page is disposed */
	Color get(java.awt.Color color) {
		int rgb = color.getRGB() & 0xffffff;
		Color result = colors.get(rgb);
		if (result == null) {
			result = new Color(owner.getDisplay(), (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
			colors.put(rgb, result);
		}
		return result;
	}

	private void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}

	/**
	 * @param text "#rrggbb" or "0xrrggbb"
	 * @return the RGB value
	 * @throws NumberFormatException if the text is neither
	 */
	public static int parseRGB(String text) throws NumberFormatException {
		String digits;
		if (text.startsWith("#")) {
			digits = text.substring(1);
		} else if (text.startsWith("0x") || text.startsWith("0X")) {
			digits = text.substring(2);
		} else {
			throw new NumberFormatException("\"" + text + "\" is not a color");
		}
		if (digits.length() == 0 || digits.length() > 6) {
			throw new NumberFormatException("\"" + text + "\" is not a color");
		}
		return Integer.parseInt(digits, 16);
	}

	/** @return the colour as "#rrggbb" */
	public static String toString(java.awt.Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}
}
