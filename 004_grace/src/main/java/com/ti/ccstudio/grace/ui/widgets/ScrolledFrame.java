package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScrolledFrame extends ScrolledComposite {
	private boolean ignoreLayouts = true;
	private boolean ignoreResizes = false;
	private boolean reflowPending = false;
	private boolean delayedReflow = true;

	/**
	 * The field indicating that the cache should be soft-flushed next time
	 * reflow is run. It is OK (as well as smarter) to accumulate these flags
	 * because as long as ONE requiring the cache to be flushed is in there,
	 * reflow needs to be run with the second parameter flushCache set to true.
	 */
	private boolean flushCachePending = false;

	/**
	 * Creates a new form attached to the provided SWT widget and using the
	 * provided toolkit.
	 * 
	 * @param parent
	 *            The widget on which the form composite is attached
	 * @param style
	 *            The integer flag describing the style of the form composite.
	 * @param toolkit
	 *            The provided toolkit that will be used to customize the form
	 */
	public ScrolledFrame(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style | (toolkit != null ? toolkit.getOrientation() : SWT.NONE));

		if (toolkit!=null) {
			toolkit.adapt(this, true, true);
		}
		setExpandHorizontal(true);
		setExpandVertical(true);
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				if (ignoreResizes == false) {
					scheduleReflow(false);
				}
			}
		});
		if (getVerticalBar() != null) {
			getVerticalBar().setIncrement(10);
		}
		
		if (getHorizontalBar() != null) {
			getHorizontalBar().setIncrement(10);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		ScrollBar vbar = getVerticalBar();
		ScrollBar hbar = getHorizontalBar();

		if (hbar != null && vbar != null) {
			return new Point(0, 0);
		}

		Point size = super.computeSize(wHint, hHint, changed);
		if (hbar != null) {
			size.x = 0;
		} else if (vbar != null) {
			size.y = 0;
		}
		return size;
	}

	void scheduleReflow(final boolean flushCache) {
		if (delayedReflow == false) {
			reflow(flushCache);
		} else {
			if (reflowPending) {
				flushCachePending = flushCachePending || flushCache;
				updateSizeWhilePending();
			} else {
				reflowPending = true;
				flushCachePending = flushCache;
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!isDisposed()) {
							reflow(flushCachePending);
						}
						flushCachePending = false;
						reflowPending = false;
					}
				});
			}
		}
	}

	/**
	 * Reflows the content of the form calling {@link #layout(boolean)} on the
	 * content.
	 * 
	 * @param flushCache
	 *            if <code>true</code>, flush the cached size.
	 */
	public void reflow(boolean flushCache) {
		Composite body = (Composite) getContent();
		Rectangle area;

		if (body == null) {
			return;
		}

		area = getClientArea();

		if (area.width == getSize().x) {
			ScrollBar vbar = getVerticalBar();
			if (vbar != null) {
				area.width -= vbar.getSize().x;
			}
		}

		setRedraw(false);

		Point cSize = body.computeSize(area.width, SWT.DEFAULT, flushCache);

		if (	getExpandHorizontal() == false
			|| 	getExpandVertical() == false) {
			body.setSize(cSize);
		}

		setMinSize(cSize);

		updatePageIncrement();

		ignoreLayouts = false;

		layout(flushCache);
		ignoreLayouts = true;
		setRedraw(true);

	}

	private void updateSizeWhilePending() {
		Control c = getContent();
		Point csize = c.getSize();
		setMinSize(getClientArea().width, csize.y);
	}

	public void updatePageIncrement() {
		final ScrollBar vbar = getVerticalBar();
		final Rectangle area = getClientArea();

		if (vbar != null) {
			vbar.setPageIncrement(area.height - 5);
		}
		final ScrollBar hbar = getHorizontalBar();
		if (hbar != null) {
			hbar.setPageIncrement(area.width - 5);
		}
	}

	@Override
	public void layout(boolean flushCache) {
		if (ignoreLayouts) {
			return;
		} else {
			ignoreLayouts = true;
			ignoreResizes = true;
			super.layout(flushCache, true);
			ignoreResizes = false;
		}
	}
}
