/*
 * Swaps a hyperlink's foreground to the display's link colour while the pointer is over it, then
 * puts back the colour it had on entry. create builds the listener and registers it on the link.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Shows a hyperlink in the highlight colour while the mouse is over it.
 */
public class HighlightForegroundMouseTrackListener extends MouseTrackAdapter {

	private final Hyperlink link;

	private final Color highlight;

	private Color normal;

	private HighlightForegroundMouseTrackListener(Hyperlink link, Color highlight) {
		this.link = link;
		this.highlight = highlight;
	}

	public static HighlightForegroundMouseTrackListener create(Display display, Hyperlink link, ColorRegistry colors) {
		HighlightForegroundMouseTrackListener listener = new HighlightForegroundMouseTrackListener(link,
				display.getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		link.addMouseTrackListener(listener);
		return listener;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Taken on each entry, so exit restores whatever the link showed just before.
		normal = link.getForeground();
		link.setForeground(highlight);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Skipped for a disposed link, since SWT throws when a colour is set on a disposed widget.
		if (!link.isDisposed()) {
			link.setForeground(normal);
		}
	}
}
