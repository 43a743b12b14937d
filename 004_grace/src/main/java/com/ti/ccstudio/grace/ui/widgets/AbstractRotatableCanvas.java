package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas whose content is drawn turned by a multiple of 90 degrees and mirrored.
 */
public abstract class AbstractRotatableCanvas extends Canvas {

	protected int angle = 0;
	protected boolean flipX = false;
	protected boolean flipY = false;
	protected int baseWidth;
	protected int baseHeight;

	protected AbstractRotatableCanvas(Composite parent, int style) {
		super(parent, style);
		addPaintListener(e -> {
			Transform transform = new Transform(e.gc.getDevice());
			Rectangle r = getClientArea();
			transform.translate(r.width / 2f, r.height / 2f);
			transform.rotate(angle);
			transform.scale(flipX ? -1 : 1, flipY ? -1 : 1);
			boolean turned = (((angle % 180) + 180) % 180) == 90;
			int w = turned ? r.height : r.width;
			int h = turned ? r.width : r.height;
			transform.translate(-w / 2f, -h / 2f);
			e.gc.setTransform(transform);
			paint(e.gc, w, h);
			e.gc.setTransform(null);
			transform.dispose();
		});
	}

	/** Draws the content unturned in a {@code width} x {@code height} area. */
	protected abstract void paint(GC gc, int width, int height);

	public void setRotate(int angle, boolean flipX, boolean flipY, int width, int height) {
		this.angle = angle;
		this.flipX = flipX;
		this.flipY = flipY;
		this.baseWidth = width;
		this.baseHeight = height;
		redraw();
	}

	/** @return the bounds of {@code bounds} turned by {@code angle} degrees about its top left corner */
	public static Rectangle calculateBoundingRectangle(Rectangle bounds, int angle, boolean flipX, boolean flipY) {
		int a = ((angle % 360) + 360) % 360;
		if (a == 90 || a == 270) {
			return new Rectangle(bounds.x, bounds.y, bounds.height, bounds.width);
		}
		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
