package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.HashSet;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * <code>Form</code> holds the paragraph and list content of a <code>&lt;form&gt;</code> element
 * and renders it as an Eclipse {@link FormText} widget.
 */
class Form extends AbstractXmlCollection {

    static IXmlDocumentElementFactory factory = new Form.Factory();

    /**
     * Create the Eclipse form elements into the Composite.
     */
    @Override
    public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context ) {
        stack.grabHorizontalSpace();

        FormText formText = context.getToolkit().createFormText(stack.getParent(), false);
        StringBuilder sb = new StringBuilder();
        String formTextString = toXmlString("", sb, ParserContext.createFormContext(null));
        formText.setText(formTextString, true, false);

        Layout parentLayout = stack.getParent().getLayout();
        if (parentLayout instanceof GridWrapLayout) {
            formText.setLayoutData(new GridWrapData(4, 0));
        } else if (parentLayout instanceof GridLayout) {
            formText.setLayoutData(new GridData(GridData.FILL_BOTH));
        } else {
            formText.setLayoutData(new TableWrapData(128, 16));
        }

        loadImages(formText, context.getFileLocator());
        loadColors(formText, context);
        loadFonts(formText, formText.getFont().getFontData()[0].getHeight(), context);
        formText.addHyperlinkListener(context.getHyperLinkListener());
    }

    private void loadImages(final FormText formText, final IFileLocator fileLocator) {

        traverseNodes(new ITraverseNode() {            // CHECKSTYLE IGNORE ANNOTATION FOR NEXT 1 LINE -- anonymous class to short
            private HashSet<String> keySet = new HashSet<String>();

            @Override
            public boolean onTraverse(IXmlDocumentElement node) {
                if (node instanceof Img) {
                    Img xmlImg = (Img)node;
                    String k = xmlImg.getHref();
                    if (!keySet.contains(k)) {
                        keySet.add(k);
                        Image img = xmlImg.createImage(fileLocator);
                        formText.setImage(k, img);
                    }
                }
                return false;
            }
        });
    }

    // Create colors for each one of the names in the file.
    private void loadColors(final FormText formText, final WidgetFactoryContext context) {
        traverseNodes(new ITraverseNode() {    // CHECKSTYLE IGNORE ANNOTATION FOR NEXT 1 LINE -- anonymous class to short

            @Override
            public boolean onTraverse(IXmlDocumentElement node) {
                if (node instanceof GenericXmlNode) {
                    String colorName = ((GenericXmlNode) node).getAttributeByName("color");
                    if (colorName != null && colorName.length() > 0) {
                        java.awt.Color color = context.createColor(colorName);
                        if (color != null) {
                            formText.setColor(colorName, context.convertColor(color));
                        }
                    }
                }
                return false;
            }
            
        });
    }

    // Create the fonts
    private void loadFonts(final FormText formText, final int docSize, final WidgetFactoryContext context) {
        traverseNodes(new ITraverseNode() {    // CHECKSTYLE IGNORE ANNOTATION FOR NEXT 1 LINE -- anonymous class too short

            @Override
            public boolean onTraverse(IXmlDocumentElement node) {
                if (node instanceof GenericXmlNode) {
                    String fontName = ((GenericXmlNode) node).getAttributeByName("font");
                    if (fontName != null && fontName.length() > 0) {
                        java.awt.Font font = context.createFont(fontName, docSize, false, false);
                        if (font != null) {
                            formText.setFont(fontName, context.convertFont(font));
                        }
                    }
                }
                return false;
            }
            
        });
    }

    @Override
    public boolean canGrabHorizontalSpace() {
        return true;
    }

    /**
     * The <code>&lt;a&gt;</code> anchor element is a modified version of the
     * {@link GenericXmlNode}, that rewrites the href attribute for HTML output.
     */
    private static class Anchor extends GenericXmlNode {
        protected Anchor(String tagName, Anchor.Factory factory) {
            super(tagName, factory);
        }

        @Override
        protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
            super.addAttributesStrings(sb, context);

            if (context.isHtmlFile()) {
                // We have enough information at this point to determine if this link should open an
                // internal page or an external link; we will then change the target attribute of
                // the anchor link to open in either the sub CSL page or the browser.
                String oldHref[] = { "href=\"ref:ti.mcu",
                        "href=\"http:"
                };
                String newHref[] = {
                        "target=\"_top\" href=\"../ti.mcu.msp430.csl.CSL/index.html#/ti.mcu",
                        "onclick=\"$TI.guiComposerServer.executeAsynchOperation('rtsc.$openLink', " +
                                "{ href : this.href } );return false;\" href=\"http:"
                };

                int ix = oldHref.length;

                while ( ix-- > 0) {
                    int start = sb.indexOf(oldHref[ix]);

                    // Do we need to change this link?
                    if (start >= 0) {
                        int end = start + oldHref[ix].length();
                        sb.replace(start, end, newHref[ix]);
                    }
                }
            }
        }

        private static class Factory extends  GenericXmlNode.Factory {
            Factory(boolean hasBody, String[] attributeList) {
                super(hasBody, attributeList);
            }

            @Override
            protected AbstractXmlNode createXmlDocumentElement(String aTag) {
                return new Anchor(aTag, this);
            }
        }
    }


    private static class Factory extends AbstractXmlCollection.Factory {
        private Factory() {
            String imgTags[]  = { "img", "a", "b", "br", "span" };

            IXmlDocumentElementFactory legalChildren[] = {
                    Img.factory,                           // img
                    new Anchor.Factory(true, new String[] {
                            "href", "nowrap"
                    }),
                    new GenericXmlNode.Factory(true),                       // b
                    new GenericXmlNode.Factory(false),                      // br
                    new GenericXmlNode.Factory(true, new String[] {
                            "color", "font"
                    }),
            };

            addXmlElementFactory("p",
                    new GenericXmlNode.Factory(true, new String[] {
                            "vspace"
                    }, imgTags, legalChildren)
            );

            addXmlElementFactory("li",
                    new LI.Factory(true, new String[] {
                            "vspace", "indent", "bindent", "style", "value"
                    }, imgTags, legalChildren)
            );
        }

        @Override
        public AbstractXmlNode createXmlDocumentElement(String aTag) {
            return new Form();
        }
    }

    /**
     * This unique custom element inherits it's data from any of the {@link GenericXmlNode} constructors.
     * The only caveat is that it implements the {@link IHtmlDocumentGeneratorRule} interface to allow
     * the <code>&lt;ul&gt;</code> (unordered list or bullet list), and <code>&lt;ol&gt;</code> (ordered list)
     * with sequential numbering. (<code>&lt;li&gt;<code> is resolved into 
     *   a <code>value="number/letter"</code>.)
     *
     */
    private static class LI extends GenericXmlNode implements IHtmlDocumentGeneratorRule {
        protected LI(String tagname, LI.Factory factory) {
            super(tagname, factory);
        }

        @Override
        protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
            // In HTML output the list item attributes are omitted.
            if (!context.isHtmlFile()) {
                super.addAttributesStrings(sb, context);
            }
        }

        // Either the list starts with an alpha value, or a 1..N value to open the list.
        @Override
        public void openRule(String padding, StringBuilder sb, ParserContext context) {
            String value = this.getAttributeByName("value");

            // If the attribute exists, then this is a sequential ordered list.
            if (value != null) {
                sb.append(padding);
                value = value.trim();

                // If the length is not zero, then this is a sequential, letter based order list.
                if (value.length() > 0) {
                    StringBuilder preamble = new StringBuilder(value.substring(0, 1));

                    sb.append("<ol type=\"");
                    sb.append(preamble.toString());
                    sb.append("\">\n");
                }
                // If the length is zero, then this is a special non-ordered (bullet) style list
                else {
                    sb.append("<ul>\n");
                }
            }
            // If the attribute does not exist then this is just a normal bullet list.
            else {
                sb.append("<ul>\n");
            }
        }

        @Override
        public IHtmlDocumentGeneratorRule applyRule(IXmlDocumentElement node, StringBuilder openList, String padding,
                StringBuilder sb, ParserContext context) {
            // Let's look for any non-<li> entries so that we can close this list off, so
            // that the rest of the entry can be created.
            if (!(node instanceof LI)) {
                closeRule(padding, sb, context);
                return null;
            }

            return this;
        }

        @Override
        public void closeRule(String padding, StringBuilder sb, ParserContext context) {
            sb.append(padding);
            String value = this.getAttributeByName("value");

            if (value != null) {
                value = value.trim();
                if (value.length() > 0) {
                    StringBuilder preamble = new StringBuilder(value.substring(0, 1));
                    sb.append("</ol>\n");
                }
                else {
                    sb.append("</ul>\n");
                }
            }
            else {
                sb.append("</ul>\n");
            }
        }

        @Override
        public String toXmlString(String padding, StringBuilder sb, ParserContext context) {
            padding = context.isHtmlFile() ? padding + "\t" : padding;
            return super.toXmlString(padding, sb, context);
        }

        private static class Factory extends GenericXmlNode.Factory {
            Factory(boolean hasBody, String[] attributeList, String[] imgTags,
                    IXmlDocumentElementFactory[] legalChildren) {
                super(hasBody, attributeList, imgTags, legalChildren);
            }

            @Override
            protected AbstractXmlNode createXmlDocumentElement(String aTag) {
                return new LI(aTag, this);
            }
        }
    }
}
