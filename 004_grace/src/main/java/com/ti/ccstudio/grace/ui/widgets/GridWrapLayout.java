/*
 * Lays out a composite's children in a grid. arrange gives each child that is not excluded a row
 * and column in child order, measures it, and derives the column widths and row heights.
 * computeSize adds these up with margins and spacing, and layout turns them into control bounds.
 * Both methods call arrange afresh and keep no state between calls, apart from the public fields.
 * layout also calls computeSize at the client width to find the spare height that vertically
 * stretching rows share.
 */
package com.ti.ccstudio.grace.ui.widgets;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays controls out in a grid of {@code numColumns} columns, left to right and
 * top to bottom ({@link GridWrapData} gives spans and alignment).  Columns holding
 * stretching controls share the spare width; when the width is short they shrink
 * and wrapping controls grow taller.  Rows holding vertically stretching controls
 * (vertical alignment 4) share the spare height.
 */
public class GridWrapLayout extends Layout {

	public int numColumns = 1;

	public int marginTop = 0;
	public int marginBottom = 0;
	public int marginLeft = 0;
	public int marginRight = 0;

	public int horizontalSpacing = 5;
	public int verticalSpacing = 5;

	public GridWrapLayout() {
	}

	public GridWrapLayout(int numColumns, int margin) {
		this.numColumns = numColumns;
		marginTop = marginBottom = marginLeft = marginRight = margin;
	}

	public GridWrapLayout(int numColumns, int margin, int spacing) {
		this(numColumns, margin);
		horizontalSpacing = verticalSpacing = spacing;
	}

	private static class Cell {
		Control control;
		GridWrapData data;
		int row;
		int column;
		int span;
		Point size;
	}

	private static GridWrapData dataOf(Control control) {
		Object data = control.getLayoutData();
		return data instanceof GridWrapData ? (GridWrapData) data : new GridWrapData();
	}

	/** Places the controls; fills widths, heights and the cells' sizes for a width (or SWT.DEFAULT). */
	private ArrayList<Cell> arrange(Composite composite, int width, int[] widths, ArrayList<Integer> heights, boolean flush) {
		int columns = Math.max(1, numColumns);
		ArrayList<Cell> cells = new ArrayList<Cell>();
		int row = 0;
		int column = 0;
		for (Control control : composite.getChildren()) {
			GridWrapData data = dataOf(control);
			if (data.exclude) {
				continue;
			}
			Cell cell = new Cell();
			cell.control = control;
			cell.data = data;
			// The span is clamped to between 1 and the column count, so a colspan of 5 in a
			// three-column grid spans 3.
			cell.span = Math.min(Math.max(1, data.colspan), columns);
			// A cell that does not fit in the rest of the row starts the next row, leaving the
			// last columns of the current row empty.
			if (column + cell.span > columns) {
				row++;
				column = 0;
			}
			cell.row = row;
			cell.column = column;
			cell.size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
			cell.size.x = Math.max(cell.size.x, data.minWidth);
			cells.add(cell);
			column += cell.span;
			if (column >= columns) {
				row++;
				column = 0;
			}
		}
		boolean[] stretch = new boolean[columns];
		for (Cell cell : cells) {
			if (cell.span == 1) {
				widths[cell.column] = Math.max(widths[cell.column], cell.size.x);
			}
			if (cell.data.getAlign() == 4) {
				// Only the last column of a stretching cell's span is marked, so that column alone
				// takes the spare width.
				stretch[cell.column + cell.span - 1] = true;
			}
		}
		for (Cell cell : cells) {
			if (cell.span > 1) {
				// A spanning cell wider than its columns adds the shortfall to its last column;
				// for example, with widths 40 and 50 and spacing 5, a span-2 cell 120 wide lacks
				// 25, so the second column becomes 75.
				int missing = cell.size.x - spanWidth(widths, cell.column, cell.span);
				if (missing > 0) {
					widths[cell.column + cell.span - 1] += missing;
				}
			}
		}
		if (width != SWT.DEFAULT) {
			int available = width - marginLeft - marginRight - horizontalSpacing * (columns - 1);
			int total = 0;
			int stretchCount = 0;
			for (int i = 0; i < columns; i++) {
				total += widths[i];
				stretchCount += stretch[i] ? 1 : 0;
			}
			// A negative extra shrinks the stretch columns, but never below 0. Integer division
			// leaves any remainder unassigned, so an extra of 10 over 3 stretch columns adds 3 to
			// each.
			int extra = available - total;
			if (stretchCount > 0 && extra != 0) {
				for (int i = 0; i < columns; i++) {
					if (stretch[i]) {
						widths[i] = Math.max(0, widths[i] + extra / stretchCount);
					}
				}
			}
		}
		for (Cell cell : cells) {
			int cellWidth = spanWidth(widths, cell.column, cell.span);
			// Fill and stretch cells are measured again at their cell width, so a wrapping control
			// reports the taller height it needs at that width.
			if (cell.data.getAlign() >= 3 && cellWidth != cell.size.x) {
				cell.size = cell.control.computeSize(cellWidth, SWT.DEFAULT, flush);
				cell.size.x = cellWidth;
			}
			cell.size.y = Math.max(cell.size.y, cell.data.minHeight);
			// The list grows to one entry per row, starting at 0, as rows are met.
			while (heights.size() <= cell.row) {
				heights.add(0);
			}
			heights.set(cell.row, Math.max(heights.get(cell.row), cell.size.y));
		}
		return cells;
	}

	private int spanWidth(int[] widths, int column, int span) {
		if (span <= 0) {
			return 0;
		}
		// Adds the spacing between the spanned columns, and stops at the last column if the span
		// runs past it.
		int width = horizontalSpacing * (span - 1);
		for (int i = column; i < column + span && i < widths.length; i++) {
			width += widths[i];
		}
		return width;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int[] widths = new int[Math.max(1, numColumns)];
		ArrayList<Integer> heights = new ArrayList<Integer>();
		arrange(composite, wHint, widths, heights, flushCache);
		int width = marginLeft + marginRight + spanWidth(widths, 0, widths.length);
		int height = marginTop + marginBottom + verticalSpacing * Math.max(0, heights.size() - 1);
		for (int h : heights) {
			height += h;
		}
		// A given hint wins over the computed size in its direction.
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int[] widths = new int[Math.max(1, numColumns)];
		ArrayList<Integer> heights = new ArrayList<Integer>();
		ArrayList<Cell> cells = arrange(composite, area.width, widths, heights, flushCache);
		// The spare height is the client height less the preferred height at this width; it is
		// negative when space is short, and then no row grows.
		int spare = area.height - computeSize(composite, area.width, SWT.DEFAULT, false).y;
		boolean[] stretchRows = new boolean[heights.size()];
		int stretchCount = 0;
		for (Cell cell : cells) {
			if (cell.data.getVerticalAlign() == 4 && !stretchRows[cell.row]) {
				stretchRows[cell.row] = true;
				stretchCount++;
			}
		}
		for (int r = 0; spare > 0 && r < heights.size(); r++) {
			if (stretchRows[r]) {
				// Each row marked for stretching gets an equal share, so 30 spare pixels over 2
				// stretch rows add 15 to each.
				heights.set(r, heights.get(r) + spare / stretchCount);
			}
		}
		int[] rowTop = new int[heights.size()];
		int y = area.y + marginTop;
		for (int r = 0; r < heights.size(); r++) {
			rowTop[r] = y;
			y += heights.get(r) + verticalSpacing;
		}
		for (Cell cell : cells) {
			// spanWidth over the earlier columns counts one spacing fewer than the number of
			// columns, so one more is added; for column 2 with widths 40 and 75 and spacing 5, x
			// is 125 past the margin.
			int x = area.x + marginLeft + spanWidth(widths, 0, cell.column) + (cell.column > 0 ? horizontalSpacing : 0);
			int cellWidth = spanWidth(widths, cell.column, cell.span);
			int rowHeight = heights.get(cell.row);
			// Alignments 3 and 4 take the whole cell width; others keep their own width, capped at
			// the cell width.
			int w = cell.data.getAlign() >= 3 ? cellWidth : Math.min(cell.size.x, cellWidth);
			int h = cell.data.getVerticalAlign() >= 3 ? rowHeight : Math.min(cell.size.y, rowHeight);
			// Left, fill and stretch cells keep x at the cell's left edge.
			switch (cell.data.getAlign()) {
			case 1:
				x += (cellWidth - w) / 2;
				break;
			case 2:
				x += cellWidth - w;
				break;
			default:
				break;
			}
			int top = rowTop[cell.row];
			// Vertical alignment 0 stays at the row top, and 3 or more already has the full row
			// height.
			if (cell.data.getVerticalAlign() == 1) {
				top += (rowHeight - h) / 2;
			} else if (cell.data.getVerticalAlign() == 2) {
				top += rowHeight - h;
			}
			cell.control.setBounds(x, top, w, h);
		}
	}
}
