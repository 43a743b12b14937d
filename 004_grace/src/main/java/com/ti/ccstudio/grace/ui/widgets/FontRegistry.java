package com.ti.ccstudio.grace.ui.widgets;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

/**
 * The fonts of one page, created on demand and disposed with the page.
 */
public class FontRegistry {

	private final HashMap<java.awt.Font, Font> fonts = new HashMap<java.awt.Font, Font>();

	private final Composite owner;

	public FontRegistry(Composite owner) {
		this.owner = owner;
		owner.addDisposeListener(e -> dispose());
	}

	/** @return the SWT font of a font description; a null name is the system font's */
	Font get(java.awt.Font font) {
		Font result = fonts.get(font);
		if (result == null) {
			String name = font.getName();
			if (name == null || java.awt.Font.DIALOG.equals(name)) {
				name = owner.getDisplay().getSystemFont().getFontData()[0].getName();
			}
			int style = (font.isBold() ? SWT.BOLD : 0) | (font.isItalic() ? SWT.ITALIC : 0);
			result = new Font(owner.getDisplay(), name, font.getSize(), style);
			fonts.put(font, result);
		}
		return result;
	}

	private void dispose() {
		for (Font font : fonts.values()) {
			font.dispose();
		}
		fonts.clear();
	}
}
