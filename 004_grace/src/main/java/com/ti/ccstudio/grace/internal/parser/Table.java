/*
 * Models a table whose children are rows, and lays it out either as SWT widgets or as HTML.
 * Validation must run first. It pads the rows so each one spans the same number of columns, and it
 * caches the flag for grabbing horizontal space, which createWidgets and addAttributesStrings read
 * later. When that flag is set, validation also turns the raw widths reported by the rows into
 * percentages and passes them back to every row. Widget creation sizes a composite from the first
 * child's column count. The Factory maps "tr" to rows and registers itself under "table" in the
 * cell factory, so cells can hold nested tables.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

class Table extends AbstractXmlCollection {

    static IXmlDocumentElementFactory factory = new Factory();
    /**
     * Stays false until validate copies the superclass answer into it, so before validation no
     * grab is requested and no full-width style is written.
     */
    private boolean canGrabHorizontalSpace = false;

    @Override
    public void createWidgets(ParentWindowStack stack,
            WidgetFactoryContext context) {
        if (canGrabHorizontalSpace()) {
            stack.grabHorizontalSpace();
        }
        // Only the first child is consulted, which is enough because validate has already given
        // every row the same total span.
        stack = createComposite(countNumberOfTableColumns(), 1, stack, context);
        super.createWidgets(stack, context);
    }

    @Override
    protected int countNumberOfTableColumns() {
        // An empty table, or a first child that is not a collection, counts as one column.
        if (this.children.size() > 0) {
            IXmlDocumentElement firstChild = children.get(0);
            if (firstChild != null
                    && firstChild instanceof AbstractXmlCollection) {
                return ((AbstractXmlCollection) firstChild)
                        .countNumberOfTableColumns();
            }
        }
        return 1;
    }

    @Override
    public void validate(ParserContext context) throws XMLParseException {
        super.validate(context);

        // Get the number of columns in this table
        int columns = 1;
        // The count starts at 1, so a table whose rows are all empty still has one column.
        for (IXmlDocumentElement row : children) {
            if (row instanceof TableRow) {
                columns = Math.max(columns,
                        ((TableRow) row).countNumberOfTableColumns());
            }
        }

        // Make the rows all have the same number of columns
        for (IXmlDocumentElement row : children) {
            if (row instanceof TableRow) {
                TableRow tableRow = (TableRow) row;
                int numColumns = tableRow.countNumberOfTableColumns();
                // A row with no cells gets an empty cell so it has a last cell that can be widened
                // below.
                if (numColumns == 0) {
                    tableRow.addChild(new TableCell());
                    numColumns = 1;
                }
                // A short row is padded by widening its last cell. For example, if the widest row
                // has 3 columns and this row has 1, the last cell's span grows by 2. If the last
                // child is not a TableCell, the row stays short.
                if (numColumns < columns) {
                    IXmlDocumentElement lastCell = tableRow.children
                            .get(tableRow.children.size() - 1);
                    if (lastCell != null && lastCell instanceof TableCell) {
                        ((TableCell) lastCell)
                                .increaseColumnSpan(columns - numColumns);
                    }
                }
            }
        }

        canGrabHorizontalSpace = super.canGrabHorizontalSpace();
        if (canGrabHorizontalSpace) {
            calculateColumnWidths(columns);
        }
    }

    @Override
    public boolean canGrabHorizontalSpace() {
        return canGrabHorizontalSpace;
    }

    @Override
    protected void addAttributesStrings(StringBuilder buffer,
            ParserContext context) {
        super.addAttributesStrings(buffer, context);
        if (context.isHtmlFile() && canGrabHorizontalSpace()) {
            buffer.append(" style=\" width: 100%;\"");
        }
    }

    void calculateColumnWidths(int numColumns) {
        int[] columnWidths = new int[numColumns];
        for (IXmlDocumentElement row : children) {
            if (row instanceof TableRow) {
                ((TableRow) row).calculateColumnWidths(columnWidths);
            }
        }
        {
            int sum = 0;
            // A total of zero means no row reported any width, and then no widths are set at all.
            for (int i = numColumns; i-- > 0;) {
                sum += columnWidths[i];
            }
            if (sum > 0) {
                for (int i = numColumns; i-- > 0;) {
                    // Each width is scaled to a share of 100 minus the column count, then 1 is
                    // added, so every column gets at least 1. For example, raw widths {30, 10}
                    // with a sum of 40 give 98*30/40+1 = 74 and 98*10/40+1 = 25. Integer division
                    // keeps the total at or below 100.
                    columnWidths[i] = (100 - numColumns) * columnWidths[i]
                            / sum + 1;
                }
                setColumnWidths(columnWidths);
            }
        }
    }

    private void setColumnWidths(int[] columnWidths) {
        for (IXmlDocumentElement child : children) {
            if (child instanceof TableRow) {
                ((TableRow) child).setColumnWidths(columnWidths);
            }
        }
    }


    @Override
    protected IHtmlDocumentGeneratorRule createRule(ParserContext context) {
        // For HTML the children are wrapped in a tbody container element.
        return context.isHtmlFile() ? new HtmlDocumentFactory.InsertContainerRule(
                "tbody", null) : super.createRule(context);
    }

    private static class Factory extends AbstractXmlCollection.Factory {
        Factory() {
            // A table consisting of rows and cells
            addXmlElementFactory("tr", TableRow.factory);

            // Special support for nested tables.
            ((AbstractXmlCollection.Factory) TableCell.factory)
                    .addXmlElementFactory("table", this);
        }

        @Override
        public AbstractXmlNode createXmlDocumentElement(String qname) {
            return new Table();
        }
    }

}
