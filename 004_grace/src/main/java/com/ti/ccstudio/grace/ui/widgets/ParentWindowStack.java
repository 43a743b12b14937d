package com.ti.ccstudio.grace.ui.widgets;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The composites widgets are created in: a base composite and, above it, the
 * client composites of the open headings (h1 ... h6), innermost on top.
 */
public class ParentWindowStack {

	private static class Heading {
		final int level;
		final Composite client;

		Heading(int level, Composite client) {
			this.level = level;
			this.client = client;
		}
	}

	private final Composite base;

	private final ArrayDeque<Heading> headings = new ArrayDeque<Heading>();

	public ParentWindowStack(Composite base) {
		this.base = base;
	}

	/** @return the base composite; used without a layout, it gets a one-column {@link GridWrapLayout} */
	private Composite getBase() {
		if (base.getLayout() == null) {
			base.setLayout(new GridWrapLayout());
		}
		return base;
	}

	/** @return the composite new widgets go into */
	public Composite getParent() {
		return headings.isEmpty() ? getBase() : headings.peek().client;
	}

	/** @return the composite a heading of {@code level} goes into: that of the nearest higher heading */
	public Composite getParentOfHeading(int level) {
		for (Heading heading : headings) {
			if (heading.level < level) {
				return heading.client;
			}
		}
		return getBase();
	}

	/** Closes the headings of {@code level} and below and opens a new one. */
	public void enterHeading(int level, Composite client) {
		while (!headings.isEmpty() && headings.peek().level >= level) {
			headings.pop();
		}
		headings.push(new Heading(level, client));
	}

	/** Lets the current parent and its containers up to the base take the spare width. */
	public void grabHorizontalSpace() {
		Control control = getParent();
		while (control != null && control != base) {
			Object data = control.getLayoutData();
			if (data instanceof GridWrapData) {
				((GridWrapData) data).setAlign(4);
			}
			control = control.getParent();
		}
	}
}
