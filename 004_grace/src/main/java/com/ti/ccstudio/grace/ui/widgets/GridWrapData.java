package com.ti.ccstudio.grace.ui.widgets;

/**
 * Layout data of a control in a {@link GridWrapLayout}.
 */
public class GridWrapData {

	/** true to leave the control out of the layout */
	public boolean exclude = false;

	/** the least width and height of the control, or SWT.DEFAULT */
	public int minWidth = -1;

	public int minHeight = -1;

	/** the number of columns the control spans */
	public int colspan = 1;

	/** 0 left, 1 centre, 2 right, 3 fill, 4 stretch (fill and take the spare width) */
	private int align = 0;

	/** 0 top, 1 middle, 2 bottom, 3 (or more) fill */
	private int verticalAlign = 1;

	public GridWrapData() {
	}

	public GridWrapData(int align, int verticalAlign) {
		this.align = align;
		this.verticalAlign = verticalAlign;
	}

	public GridWrapData(int align, int verticalAlign, int colspan) {
		this(align, verticalAlign);
		this.colspan = colspan;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}
}
