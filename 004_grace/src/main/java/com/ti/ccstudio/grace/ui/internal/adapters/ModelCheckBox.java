package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.internal.adapters.ToggleBindingsAdapter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

/**
 * ModelCheckBox provides a simple relationship between a check box Button
 * and a model element.  Once the model is activated through bind(),
 * this link maintains changes in the model and View.
 */
public class ModelCheckBox
    extends AbstractModelImage<Button, ToggleBindingsAdapter>
    implements SelectionListener
{
    public ModelCheckBox(Button button, IModelContext modelContext, String label)
    {
	super(button, new ToggleBindingsAdapter(modelContext, label));

	button.addSelectionListener(this);
    }

    /**
     * Binds the state of the checkbox
     * 
     * @param UriBuilder the URI path to the value to bind.
     * @param bindContext bind the control within the current model.
     */
    public void bindValue(IUriBoolean UriBuilder, IBindingContext bindContext) {
        getBindings().bindValue(UriBuilder, bindContext, this);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
	// Nothing special (see widgetSelected).
    }

    public void widgetSelected(SelectionEvent e)
    {
	if (e.widget instanceof Button) {
	    onValueChanged();
	}
    }

    /*
     * Update the model with the state of the checkbox.
     */
    protected void doValueChanged()
    {
	boolean selection = getControl().getSelection();

	if (getBindings().getCheckedState() != selection) {
	    getBindings().setCheckedState(selection);
	}

	super.doValueChanged();
    }

    /*
     * Update the checkbox with the model's state of the value.
     */
    public void doUpdateWidgetFromObjectModel() {
	try {
	    boolean state = getBindings().getCheckedState();
	    if (state != getControl().getSelection()) {
	        getControl().setSelection(state);
	    }
	} catch (Exception ex) {
	}
	super.doUpdateWidgetFromObjectModel();
    }

    @Override
    protected void setLabel(String label) {
	getControl().setText(label);
    }
    
    @Override
    protected String getLabel(){
        return getControl().getText();
    }

    @Override
    protected Image getImage(){
	return getControl().getImage();
    }
    
    @Override
    protected void setImage(Image value){
	getControl().setImage(value);
    }

    public void dispose()
    {
	if (!getControl().isDisposed()) {
	    getControl().removeSelectionListener(this);
	}
	super.dispose();
	getBindings().unbindValue(this);
    }
}
