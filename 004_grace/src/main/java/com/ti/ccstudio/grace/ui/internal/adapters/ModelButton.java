package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.LinkBindingsAdapter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

/**
 * ModelButton provides a simple relationship between a Button and
 * a model element.  Once the model is activated through bind(),
 * this link maintains changes in the model and View.
 */
public class ModelButton
    extends AbstractModelLink<Button, LinkBindingsAdapter>
    implements SelectionListener
{
    public ModelButton(Button button, IModelContext modelContext, String label) {
	super(button, new LinkBindingsAdapter(modelContext, label));
	button.addSelectionListener(this);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
     *	org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(
     *		org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
	onLinkActivated();
    }

    @Override
    protected String getLabel() {
	return getControl().getText();
    }

    @Override
    protected void setLabel(String theLabel) {
	getControl().setText(theLabel);
    }

    public void dispose() {
	getControl().removeSelectionListener(this);
	super.dispose();
    }

    @Override
    protected Image getImage() {
	return getControl().getImage();
    }
    
    @Override
    protected void setImage(Image value){
	getControl().setImage(value);
    }
}
