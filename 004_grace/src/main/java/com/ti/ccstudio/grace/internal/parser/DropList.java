/*
 * Builds a read-only SWT combo box for a list-valued control and binds its selected value, labels,
 * values and text to the model through a ModelDropList adapter. In HTML output it renders as a
 * Select widget.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelDropList;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

class DropList extends AbstractListVariable
{
    private static class Factory extends AbstractListVariable.Factory
    {

        @Override
        public AbstractXmlNode createXmlDocumentElement(String tagName)
        {
            return new DropList();
        }

    }

    static AbstractControl.Factory factory = new Factory();

    private DropList()
    {
    }

    @Override
    protected ModelControl<?, ?> createAdapter(
        ParentWindowStack parentStack,
        WidgetFactoryContext factoryContext)
    {
        // READ_ONLY limits the user to the listed items; alignment comes from the inherited
        // getAlign.
        Combo combo = new Combo(parentStack.getParent(), getAlign() | SWT.BORDER | SWT.READ_ONLY);

		// Shows up to ten entries in the open list before it scrolls.
		combo.setVisibleItemCount(10);
  
		// Adapting to the form toolkit gives the combo the form's look.
		factoryContext.getToolkit().adapt(combo);
        
		ModelDropList ruleAdapter = new ModelDropList(combo, factoryContext.getModelContext(), getGuid(), getAlign() != SWT.RIGHT);
		
		ruleAdapter.setSorted(this.sorted);
		// The value is cast to IUriInteger before binding, so it must be an integer URI element or
		// a ClassCastException is thrown here.
		ruleAdapter.bindValue((IUriElement)(IUriInteger)this.value, factoryContext.getBindingContext());
		ruleAdapter.bindLabels(this.labels, factoryContext.getBindingContext(), factoryContext.getPage());
        ruleAdapter.bindValues(this.values, factoryContext.getBindingContext());
        ruleAdapter.bindText(this.text, factoryContext.getBindingContext());

		return ruleAdapter;
    }

    @Override
    protected boolean isBackgroundFillColor()
    {
        return true;
    }

    @Override
    protected String getDojoWidgetName()
    {
        return "Select";
    }

    @Override
	protected void addAttributesStrings(StringBuilder buffer, ParserContext context)
	{
		super.addAttributesStrings(buffer, context);
		// Added after the inherited attributes, and only for HTML output.
		if(context.isHtmlFile())
		{
			buffer.append(" type=\"text\"");
		}
	}

}
