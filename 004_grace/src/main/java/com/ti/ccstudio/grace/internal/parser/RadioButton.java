/*
 * Parses a radio-button control and turns it into an SWT Button with SWT.RADIO style. The button
 * is wrapped in a ModelCheckBox that binds the value, label and image inherited from the
 * labeled-variable superclass. For HTML output it only adds the input type ahead of the inherited
 * attributes.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelCheckBox;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class RadioButton extends AbstractLabeledVariable {    
    private static class Factory extends AbstractLabeledVariable.Factory {
        @Override
        public AbstractXmlNode createXmlDocumentElement(String tagName) {
            return new RadioButton();
        }        
    }
    
    static AbstractControl.Factory factory = new RadioButton.Factory();    
    
    private RadioButton() {
    }
    
    @Override
    protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
        Composite c = parent.getParent();
        // Created with empty text, because the visible label arrives through bindLabel below. The
        // alignment bits are OR'ed with SWT.RADIO.
        Button button = 
            wfContext.getToolkit().createButton(c, "", getAlign() | SWT.RADIO);
        if (c.getBackgroundMode() == SWT.INHERIT_FORCE) {
        	button.setBackground(null);  // transparent background
        }

        ModelCheckBox modelCheckBox = 
            new ModelCheckBox(button, wfContext.getModelContext(), value.getGuid());
        // The value must be an IUriBoolean, or this cast throws a ClassCastException. The same
        // value's guid was used above to identify the model.
        modelCheckBox.bindValue((IUriBoolean) value, wfContext.getBindingContext());        
        modelCheckBox.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
        modelCheckBox.bindImage(image, wfContext.getImageLocator(), wfContext.getBindingContext());
        
        return modelCheckBox;
    } 
    
    @Override
    protected void addAttributesStrings(StringBuilder xml, ParserContext context) {
        if (context.isHtmlFile()) {
        	xml.append(" type=\"radio\"");
        }
    	super.addAttributesStrings(xml, context);
    }         
}
