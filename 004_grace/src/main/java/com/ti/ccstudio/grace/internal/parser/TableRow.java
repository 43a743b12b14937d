package com.ti.ccstudio.grace.internal.parser;

/**
 * A row &lt;tr&gt; of a &lt;table&gt;; its cells go into the table's grid.
 */
class TableRow extends AbstractXmlCollection {

	static IXmlDocumentElementFactory factory = new Factory();

	@Override
	public String getTagName() {
		return "tr";
	}

	@Override
	protected int countNumberOfTableColumns() {
		int columns = 0;
		for (IXmlDocumentElement child : children) {
			if (child instanceof AbstractXmlCollection) {
				columns += ((AbstractXmlCollection) child).countNumberOfTableColumns();
			}
		}
		return columns;
	}

	/** Marks the columns whose single-column cells can grab horizontal space. */
	void calculateColumnWidths(int[] columnWidths) {
		int column = 0;
		for (IXmlDocumentElement child : children) {
			if (child instanceof TableCell) {
				int span = ((TableCell) child).countNumberOfTableColumns();
				if (span == 1 && column < columnWidths.length && child.canGrabHorizontalSpace()) {
					columnWidths[column] = Math.max(columnWidths[column], 1);
				}
				column += span;
			}
		}
	}

	/** Gives each cell the width of the columns it spans. */
	void setColumnWidths(int[] columnWidths) {
		int column = 0;
		for (IXmlDocumentElement child : children) {
			if (child instanceof TableCell) {
				TableCell cell = (TableCell) child;
				int span = cell.countNumberOfTableColumns();
				if (span == 1 && column < columnWidths.length) {
					cell.setColumnWidth(columnWidths[column]);
				}
				column += span;
			}
		}
	}

	private static class Factory extends AbstractXmlCollection.Factory {
		Factory() {
			addXmlElementFactory("td", TableCell.factory);
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new TableRow();
		}
	}
}
