package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.GridComposite;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.ArrayList;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * <code>Header</code> creates the Section headings and expandables, etc.
 */
class Header extends AbstractXmlTextNode implements IHtmlDocumentGeneratorRule {
    private int level;

    private static IXmlDocumentElementFactory factory = new Header.Factory();
    private boolean expanded = true;
    private static final String COLLAPSED = "visibility:collapsed"; 
    private static final String STYLE     = "style"; 
    private Header subHeadingRules = null;

    // Obtain an instance; only created through the Factory
    private Header(int level) {
        super();
        // Store the document level range 1..9
        this.level = level;
    }

    /**
     * Create the widgets into this page's parent layout.
     *
     * The header is actually a section or tree with more added into it.  The header is setup to
     * manage the section and add the layout below the header.
     */
    @Override
     public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
        FormToolkit toolkit = context.getToolkit();
        WidgetFactoryContext.ScrolledPage page = context.getPage();

        int sectionFlags = level < 5
                ? 322        // HTML H1 ... H4
                : 84;        // HTML H5 ... H6

        Section section = toolkit.createSection(stack.getParentOfHeading(level),
                sectionFlags | 0x40);

        // All existing ampersands need to be doubled, so that the control will display one instance.
        String sectionName = getText();
        if (sectionName != null) {
            sectionName = sectionName.replace("&", "&&");
        }
        section.setText(sectionName);

        // For better tree like structures, the client composites are also GridWrapLayout classes and
        // not scrolling/scroll-ables.
        Layout parentLayout = section.getParent().getLayout();
        if (parentLayout instanceof GridWrapLayout) {
            section.setLayoutData(new GridWrapData(3, 3));
        } else if (parentLayout instanceof GridLayout) {
            section.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        else {
            section.setLayoutData(new TableWrapData(128, 128));
        }

        Composite client = GridComposite.createComposite(toolkit, section, 0);
        section.setClient(client);
        client.setLayout(new GridWrapLayout());

        stack.enterHeading(level, client);
        section.setExpanded(expanded);
        section.addExpansionListener(new ExpansionAdapter() {        // CHECKSTYLE IGNORE ANNOTATION LINE FOR NEXT 3 LINES -- yes, two statements is not too long
            @Override
            public void expansionStateChanged(ExpansionEvent evt) {
                page.reflow();
            }
        });
    }

    /**
     * Adds the headings entries to the children of a Navigation tree.
     */
    static void createHeaderEntries(AbstractXmlCollection.Factory factory) {
        // Create new sections for the HTML document
        for (int ix = 1; ix < 7; ix++) {
            factory.addXmlElementFactory("h" + ix, Header.factory);
        }
    }

    @Override
    public String getTagName() {
        return "h" + level;
    }

    /**
     * Compute the number of children to add to the hash map for this collection.
     * @param children is the list of known children.
     * @return The number of children to add to the hash map for this collection.
     */
    static int countChildren(ArrayList<IXmlDocumentElement> children) {
        int addCount = 0;
        String lastLevel = null;

        // Every entry counts until the first heading; after that, each heading at the same or a
        // higher level than the last counted one adds one.
        for (IXmlDocumentElement v: children) {
            if (lastLevel == null) {
                addCount += 1;
            }

            if (v instanceof Header) {
                String newLevel = v.getTagName();

                if (lastLevel == null) {
                    lastLevel = newLevel;
                }
                else if (newLevel.compareTo(lastLevel) <= 0) {
                    lastLevel = newLevel;
                    addCount += 1;
                }
            }
        }

        return addCount;
    }

    /**
     * Parse the style definition and the "expand" <code>&lt;section&gt;</code> property.
     */
    @Override
    protected void parseAttributes(AttributeMap am, ParserContext context) throws XMLParseException {
        super.parseAttributes(am, context);

        String style = Validator.asString.getAttribute(STYLE, null, am);
        if (style != null) {
            for (String s : style.split(";")) {
                // When the visibility of the header is collapsed, then set the expanded flag to false.
                if (s.compareTo(COLLAPSED) == 0) {
                    expanded = false;
                }
            }
        }
    }

    @Override
    protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
        if (context.isHtmlFile()) {
            sb.append(context.toAttributeString("id", null));
            sb.append(context.toAttributeString("data-dojo-type", "gc.dijit.TitlePane"));
            sb.append(context.toAttributeString("title", getTagBody("", new StringBuilder(), context)));
            sb.append(context.toAttributeString("hidedefaultborder", "true"));
        }
        super.addAttributesStrings(sb, context);

        if (!expanded) {
        	
          if (context.isHtmlFile()) {
        	  sb.append(context.toAttributeString("open", "false"));
          } else {
          	  sb.append(context.toAttributeString(STYLE, COLLAPSED));
          }
        }
    }

    /**
     * Headings form nested rules: a heading of the same or a higher level closes the open rules
     * down to its level, while a lower heading nests under this one.
     */

    @Override
    public void openRule(String padding, StringBuilder sb, ParserContext context) {
    }

    @Override
    public IHtmlDocumentGeneratorRule applyRule(IXmlDocumentElement node, StringBuilder postfix, String padding,
            StringBuilder sb, ParserContext context) {
        IHtmlDocumentGeneratorRule rc = this;
        if (node instanceof Header) {
            Header n = (Header)node;
            if (n.level <= level) {
                closeRuleToLevel(n.level, padding, sb, context);
                n.openRule(padding, sb, context);
                n.subHeadingRules = subHeadingRules;
            }
            else {
                n.openRule(padding, sb, context);
                n.subHeadingRules = this;
            }
            rc = n;
        }
        return rc;
    }

    @Override
    public void closeRule(String padding, StringBuilder sb, ParserContext context) {
        closeRuleToLevel(0, padding, sb, context);
    }

    /**
     * Close this or other tag rules.
     * @param nextLevel is the level of the next rule to follow this one.  The close rule will close
     *        this open rule, and all its children where the children are greater than or equal to
     *        the nextLevel.  If set to 0, then all nodes are closed.
     * @param padding is the leading spaces.
     * @param sb is the string buffer where the earlier entries were written.
     * @param context stores the page context values.
     */
    private void closeRuleToLevel(int nextLevel, String padding, StringBuilder sb, ParserContext context) {
        sb.append(padding);
        addIndent(sb);
        sb.append("</");
        sb.append(getHtmlTagName());
        sb.append(">\n");

        // If the next level is less than or equal to this level, then we need to terminate the children
        // of this node.  Make sure that the first child element that is a lower terminates itself
        // and the rest.
        if (subHeadingRules != null) {
            if (subHeadingRules.level >= nextLevel) {
                subHeadingRules.closeRuleToLevel(nextLevel, padding, sb, context);
                subHeadingRules = subHeadingRules.subHeadingRules;
            }
        }
    }

    private void addIndent(StringBuilder sb) {
        if (subHeadingRules != null) {
            subHeadingRules.addIndent(sb);
        }
    }

    @Override
    public String toXmlString(String padding, StringBuilder sb, ParserContext context) {
        String s;
        if (context.isHtmlFile()) {
            s = getText();

            // Produce the JavaScript for this element.
            if (s != null) {
                s = s.replaceAll(" ", "");
            }
            AbstractControl.toDojoStringHelper("TitlePane", s, sb, context); 

            StringBuilder b = new StringBuilder(padding);

            b.append("<");
            b.append(getHtmlTagName());
            addAttributesStrings(b, context);
            b.append(">\n");
            s = b.toString();
        }
        else {
            s = super.toXmlString(padding, sb, context);
        }

        return s;
    }

	/**
	 * getHtmlTagName is responsible for returning the appropriate html tag name.
	 * 
	 * @return The html tag associated with this element.
	 */
	@Override
	protected String getHtmlTagName() {
		return "span";
	}

    /**
     * This private class allows the retriever to obtain a Header() node of the proper level.
     */
    private static class Factory extends AbstractXmlTextNode.Factory {
        @Override
        public AbstractXmlNode createXmlDocumentElement(String aTag) {
            // Obtain the letter indicating the section level.  Make sure that this node has
            // a level indicated within range 1..9.
            int level = aTag.charAt(1) - '0';
            if (level < 1) {
                level = 1;
            }
            else if (level > 9) {
                level = 9;
            }
            return new Header(level);
        }
    }
}
