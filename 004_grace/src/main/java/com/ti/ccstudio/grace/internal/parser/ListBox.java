package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelListBox;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/** List box control attributes */
class ListBox
extends AbstractListVariable
{
    /**
     * Factory that creates the control.
     */
    static AbstractControl.Factory factory = new Factory();

    /**
     * List box control attributes
     */
    private ListBox() {}

    /**
     * Creates a model adapter for a list box control.
     * @see AbstractListVariable#createAdapter(ParentWindowStack, WidgetFactoryContext)
     */
    @Override
    protected ModelControl<?,?> createAdapter(ParentWindowStack contextStack, WidgetFactoryContext context)
    {
        // Get the widget parent composite and create the List widget
        Composite parent = contextStack.getParent();
        List widget = new List(parent,
                              getAlign() | SWT.READ_ONLY | SWT.BORDER | 0x10 | SWT.VERTICAL);
        ModelListBox control = new ModelListBox(widget, context.getModelContext(), getGuid());

        // setup the controls content.
        control.setSorted(this.sorted);
        control.bindValue((IUriElement)(IUriInteger)this.value, context.getBindingContext());
        control.bindLabels(this.labels, context.getBindingContext(), context.getPage());
        control.bindValues(this.values, context.getBindingContext());
        control.bindText(this.text, context.getBindingContext());

        return control;
    }

    /**
     * A list box usually has its background filled with a color.
     * @return Returns true, meaning that the background is displayed in a color.
     */
    @Override
    protected boolean isBackgroundFillColor()
    {
        return true;
    }

    /** @return Returns true;  the list box is allowed a rectangular space. */
    @Override
    protected boolean canGrabVerticalSpace()
    {
        return true;
    }

    /**
     * This retrieves the dojo widget name that is associated
     * with the widget derived from AbstractControl.
     * @return the dojo widget name
     */
    @Override
    protected String getDojoWidgetName() {
        return "ListBox";
    }

    /**
     *  this adds the style string to the HTML DOM widget
     * @param s  the string buffer to append the string to
     * @param context  the parser context
     */
    @Override
    protected void addStyleAttributeStrings(StringBuilder s, ParserContext context)
    {
        super.addStyleAttributeStrings(s, context);
        s.append(" overflow: auto;");
    }

    /** Factory that creates instances representing the list box control. */
    private static class Factory
    extends AbstractListVariable.Factory
    {
        /**
         * @param tagName The name of the tag to parse.
         * @return A Listbox document element
         */
        @Override
        public AbstractXmlNode createXmlDocumentElement(String tagName)
        {
            return new ListBox();
        }
    }
}
