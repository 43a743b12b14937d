/*
 * Acts as the root node of an <html> document and as the page data for it. Parsing records the
 * source file from the parser context. Widget creation then installs font, color and image
 * registries on the context. If developer tools are enabled, it also attaches a context menu with
 * view-source and reload actions for that file, then builds the children through the superclass.
 * Serialization disables absolute layout for the duration of the call, and in HTML output emits
 * only the tag body.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.ui.actions.ReloadPageAction;
import com.ti.ccstudio.grace.ui.actions.ViewPageSourceAction;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.widgets.ColorRegistry;
import com.ti.ccstudio.grace.ui.widgets.FontRegistry;
import com.ti.ccstudio.grace.ui.widgets.ImageRegistry;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;

/**
 * This implementation is the root node of the XML document; the file name of the
 * <code>&lt;html&gt;</code> root is taken from the ParserContext.  {@link IPageData} is also
 * implemented in this class.
 */
class Html extends AbstractXmlSinglularCollection implements IPageData {

    static IXmlDocumentElementFactory factory = new Html.Factory();
    /**
     * Set by parseAttributes from the parser context and stays null until then; createWidgets
     * passes it to the developer-tool actions, so parsing must come first.
     */
    private File filename;

    /**
     * {@inheritDoc}
     */
    @Override
    public IPageData dereference(Composite c, WidgetFactoryContext context) {
        // The root already is the page data, so dereferencing resolves to itself.
        return this;
    }

    @Override
    public String getName() {
        // The root carries no name, title or subtitle; these getters return null and the matching
        // setters discard their input.
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setName(String aLabel) {
    }

    @Override
    public void setSubtitle(String aLabel) {
    }

    @Override
    public void setTitle(String aLabel) {
    }

    @Override
    protected void parseAttributes(AttributeMap am, ParserContext context) throws XMLParseException {
        filename = context.getFilename();
    }

    @Override
    public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
        // The registries are bound to the parent composite and set before super.createWidgets, so
        // child nodes find them when they create their widgets.
        context.setFontRegistry(new FontRegistry(stack.getParent()));
        context.setColorRegistry(new ColorRegistry(stack.getParent()));
        context.setImageRegistry(new ImageRegistry(stack.getParent()));

        if (WidgetFactoryContext.isGraceDevToolsEnabled()) {
    	    context.getContextMenuActions().add(new ViewPageSourceAction(filename));
            context.getContextMenuActions().add(new ReloadPageAction(context.getReloadListener(), filename));
            MenuManager contextMenu = new MenuManager();

            // Every action in the context's list goes into the menu, including any added before
            // these two.
            for (IAction action : context.getContextMenuActions()) {
                contextMenu.add(action);
            }
            stack.getParent().setMenu(contextMenu.createContextMenu(stack.getParent()));
        }

        super.createWidgets(stack, context);
    }

    @Override
    public IUriBoolean getEnabled() {
        return null;
    }

    @Override
    public IUriBoolean getVisible() {
        return null;
    }

    /**
     * As the root HTML document, toXmlString() is handled slightly different.
     */
    @Override
    public String toXmlString(String padding, StringBuilder String, ParserContext context) {
        // The caller's layout flag is restored in finally, even if serialization throws.
        boolean state = context.isAbsoluteLayout();

        try {
            context.setAbsoluteLayout(false);
            if (context.isHtmlFile()) {
                // HTML output omits the <html> wrapper and writes only the children.
                return getTagBody(padding, String, context);
            }
            else {
                return super.toXmlString(padding, String, context);
            }
        }
        finally {
            context.setAbsoluteLayout(state);
        }
    }

    private static class Factory extends AbstractXmlSinglularCollection.Factory {
        Factory() {
            addXmlElementFactory("body", Body.factory);
        }

        @Override
        protected AbstractXmlNode createXmlDocumentElement(String aTag) {
            return new Html();
        }
    }
}
