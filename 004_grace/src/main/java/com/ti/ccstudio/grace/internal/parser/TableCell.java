/*
 * Models a table cell, written as "td" in HTML. Its colspan comes from the attribute, can be
 * widened later by Table.validate, and also serves as the cell's column count. Widget creation
 * picks one of three paths by child count: a blank spacer label, a single child placed directly in
 * the parent with the span copied onto its layout data, or a composite holding all the children.
 * HTML output writes colspan, optional centering and an optional width style. Its rule adds a line
 * break before each node after the first.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapData;

class TableCell extends AbstractXmlCollection {

    /**
     * Must be at least 1 once parsing is done. Table.validate can raise it through
     * increaseColumnSpan.
     */
    private int span = 1;

    private static final String COLSPAN = "colspan";

    @Override
    protected void parseAttributes(AttributeMap attributes,
            ParserContext context) throws XMLParseException {
        super.parseAttributes(attributes, context);

        // Defaults to "1" when the attribute is absent. The long value is narrowed to int.
        span = (int) Validator.asInteger.getAttribute(COLSPAN, "1", attributes);

        if (span <= 0) {
            StringBuilder sb = new StringBuilder(
                    attributes.composeInvalidAttributeErrMsg(COLSPAN));
            sb.append("The column span must be greater than or equal to 1, not \"");
            sb.append(span);
            sb.append("\"");
            throw new XMLParseException(sb.toString());
        }

        // For example, colspan="25" becomes 1 under the HTML converter, while colspan="20" is
        // kept.
        if (span > 20 && context.isHtmlConverter()) {
            // Large column spans are reset to 1 when converting to HTML
            span = 1;
        }
    }

    @Override
    public void createWidgets(ParentWindowStack stack,
            WidgetFactoryContext context) {
        Composite parent = stack.getParent();

        // The count returned by Header.countChildren decides which of the three layouts below is
        // used.
        int numChildren = Header.countChildren(this.children);
        if (numChildren == 0) {
            // An empty cell still takes up its span. A blank label carries layout data that
            // matches the parent's layout, and any layout other than GridWrapLayout or GridLayout
            // is treated as an Eclipse forms table-wrap layout.
            org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(parent, 0);
            if (parent.getLayout() instanceof GridWrapLayout) {
                GridWrapData data = new GridWrapData();
                data.colspan = span;
                label.setLayoutData(data);
            } else if (parent.getLayout() instanceof GridLayout) {
                GridData data = new GridData();
                data.horizontalSpan = span;
                label.setLayoutData(data);
            } else {
                // eclipse forms tablewrap layout
                TableWrapData data = new TableWrapData();
                data.colspan = span;
                label.setLayoutData(data);
            }
        } else if (numChildren == 1) {
            // Inline the single child
            stack = new ParentWindowStack(stack.getParent());
            super.createWidgets(stack, context);

            // The child's control is taken to be the last control of the parent, and the span is
            // written into whichever layout-data type it carries.
            if (span > 1) {
                org.eclipse.swt.widgets.Control children[] = parent.getChildren();
                Object data = children[children.length - 1]
                        .getLayoutData();
                if (data instanceof GridWrapData) {
                	((GridWrapData) data).colspan = span;
                }
                if (data instanceof GridData) {
                    ((GridData) data).horizontalSpan = span;
                } else if (data instanceof TableWrapData) {
                	((TableWrapData) data).colspan = span;
                }
            }
        } else {
            // Several children share one composite built with the arguments 1 and span.
            stack = this.createComposite(1, span, stack, context);
            super.createWidgets(stack, context);
        }
    }

    @Override
    protected int countNumberOfTableColumns() {
        // Table.validate sums these spans per row to find the widest row and pad shorter ones.
        return span;
    }

    void increaseColumnSpan(int value) {
        span += value;
    }

    @Override
    public String getTagName() {
        return "td";
    }

    @Override
    protected void addAttributesStrings(StringBuilder buffer,
            ParserContext context) {
        // A span of 1 is the default, so colspan is written only when the span is larger.
        if (span > 1) {
            buffer.append(context.toAttributeString(COLSPAN, span));
        }
        super.addAttributesStrings(buffer, context);

        if (context.isHtmlFile()) {  
            // center if the first child is a HyperLink with the 0x1000000 alignment flag set
            boolean centered = (children.size() > 0) && (children.get(0) instanceof HyperLink)
                && (((HyperLink)children.get(0)).getLayoutAlignment() & 0x1000000) != 0;

            if (centered || columnWidth > 0) {
	        	buffer.append(" style=\"");
	        	if (centered) {
	        		buffer.append("text-align:center; ");
	        	}

	        	if (columnWidth > 0) {
	        	    buffer.append("width: ");
		            buffer.append(columnWidth);
		            // A width of exactly 1 is written as "1px" instead of "1%". Table's scaling
		            // gives 1 to a column whose raw width was 0, so such a column renders one
		            // pixel wide.
		            buffer.append(columnWidth == 1 ? "px;" : "%;");
	        	}
	            buffer.append("\"");
            }

        }
    }

    /**
     * Zero means no width was assigned, and then no width style is written.
     */
    int columnWidth;

    void setColumnWidth(int newWidth) {
        columnWidth = newWidth;
    }

    static final IXmlDocumentElementFactory factory = new Factory();

    private static class Factory extends AbstractXmlCollection.Factory {
        protected Factory() {
            // A cell can hold nested tables, forms, controls, code blocks and header entries.
            addXmlElementFactory("table", Table.factory);
            addXmlElementFactory("form", Form.factory);
            addXmlElementFactory("control", Control.factory);
            addXmlElementFactory("code", Code.factory);
            Header.createHeaderEntries(this);
        }

        @Override
        public AbstractXmlNode createXmlDocumentElement(String qname) {
            return new TableCell();
        }
    }


    @Override
    protected IHtmlDocumentGeneratorRule createRule(ParserContext context) {
        // Each call makes a new rule with its own firstTime flag, so "<br>" is added to rawXdcText
        // before every node the rule handles except the first.
        return new DefaultHtmlDocumentGeneratorRule() {

            private boolean firstTime = true;

            @Override
            public IHtmlDocumentGeneratorRule applyRule(
                    IXmlDocumentElement node, StringBuilder htmlDocument,
                    String indent, StringBuilder rawXdcText,
                    ParserContext context) {

                if (!firstTime) {
                    rawXdcText.append("<br>");
                }
                firstTime = false;

                // Delegate the rest of the processing to our parent
                return super.applyRule(node, htmlDocument, indent, rawXdcText,
                        context);
            }
        };
    }
}
