package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IActionTargetGuidProvider;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.adapters.TextBoxBindingsAdapter;
import com.ti.ccstudio.grace.ui.widgets.EditboxContextMenu;
import com.ti.ccstudio.grace.ui.widgets.IContextMenuListener;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Connect the data model to the SWT UI editor box (Text)
 *
 * Handles the Resize event so that the cursor position does not jank when the
 * text control resizes.
 */
public class ModelEditBox
        extends AbstractModelValue<Text, IModelString, IUriString, TextBoxBindingsAdapter>
        implements ModifyListener, SelectionListener, MouseListener,
                FocusListener, KeyListener {
    private boolean aboutToEdit;

    private static final boolean VALIDATE_ON_EVERY_KEY_STROKE = false;

    private static final String UNINITIALIZED_VALUE = "uninitialized";

    /**
     * Whether there is a change in the widget that has not been written to
     * the binding yet.
     */
    private boolean needsUpdate = false;
    private String oldValue = UNINITIALIZED_VALUE;

    /**
     * Create model text widget connected to the model
     *
     * @param widget Text widget to connect to the model
     * @param context model context for the bindings
     * @param uri URI of the bound model value
     */
    public ModelEditBox(Text widget, IModelContext context, String uri) {
        super(widget, new TextBoxBindingsAdapter(context, uri));

        widget.addSelectionListener(this);
        widget.addMouseListener(this);
        widget.addModifyListener(this);
        widget.addFocusListener(this);
        widget.addKeyListener(this);

        widget.addListener(
            SWT.Resize,
            new Listener() {
                public void handleEvent(Event event) {
                    onResize();
                }
            }
        );
    }

    private void onResize() {
        Text widget = getControl();

        String oldStr = widget.getText();
        Point selection = widget.getSelection();
        if (widget.getCaretPosition() == selection.y) {
            setTextContent(oldStr, selection.y, selection.x);
        }
        else {
            setTextContent(oldStr, selection.x, selection.y);
        }
    }

    private void setTextContent(String content, int selectionStart, int selectionEnd) {
        Text txt = getControl();

        txt.setText(content);
        txt.setSelection(selectionStart, selectionEnd);
    }

    @Override
    public void modifyText(ModifyEvent e) {
        if (validatingInput) {
            clearError();
            updateErrorDecorator();
        }
    }

    /**
     * Get if there's a pending change for the binding.
     *
     * @return if there's a change made that's not saved
     */
    public boolean isDirty() {
        return needsUpdate;
    }

    @Override
    public void doUpdateWidgetFromObjectModel() {
        try {
            String bindingValue = getBindings().getText();

            String currentWidgetValue = getControl().getText();

            /**
             * Only update the widget if the binding value differs from the
             * widget's current text.
             */
            if ((bindingValue != null)
                    && (!currentWidgetValue.equals(bindingValue))) {
                int bindingValueLength = bindingValue.length();

                /**
                 * Put the new text and place the caret at its end.
                 */
                setTextContent(
                    bindingValue,
                    bindingValueLength,
                    bindingValueLength
                );
            }

        } catch (Exception e) {
            /* Failures reading the binding are ignored; the widget keeps its
             * current text.
             */
        }

        super.doUpdateWidgetFromObjectModel();
    }

    @Override
    public void focusGained(FocusEvent e) {
        aboutToEdit = false;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!validatingInput) {
            endEdit();
        }
    }

    protected void endEdit() {
        onValueChanged();
    }

    @Override
    protected void doValueChanged() {
        String currentTextValue = getControl().getText();
        String oldBindingsText = getBindings().getText();

        // If coming from try/catch try setting the old binding value again as
        // we've earlier failed to set the value
        if ((oldValue != null) && (!oldValue.equals(UNINITIALIZED_VALUE))) {

            needsUpdate = false;
            try {
                getBindings().setText(oldValue);
            }
            catch (RuntimeException e) {
                // Falling through for a retry
                needsUpdate = true;

            } finally {
                // Only a single retry; from now on, grab the data from the
                // widget
                oldValue = UNINITIALIZED_VALUE;
            }
        }
        // Not coming from a failed set, so old value is already uninitialized.
        // In this case, we care to update the binding only if the widget value
        // has been changed. If the set fails, the old binding value is kept
        // for a retry.
        else if ((oldBindingsText != null)
                    && (!oldBindingsText.equals(currentTextValue))) {
            needsUpdate = false;
            try {
                getBindings().setText(currentTextValue);
            }
            catch (RuntimeException re) {
                // Setting failed, let's try again for the worst-case scenario
                needsUpdate = true;

                // Keep the old binding for another chance
                oldValue = oldBindingsText;

                /**
                 * Pass over to the caller that failed on setText method
                 * something may or may NOT want to catch this ...
                 */
                throw re;
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Esc is pressed by the user, not processing the change
        if (e.keyCode == SWT.ESC) {
            if (!validatingInput) {
                needsUpdate = false;

                clearError();
                updateWidgetFromObjectModel();
            }
        }
        else {
            needsUpdate = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        endEdit();
    }

    @Override
    public void mouseDown(MouseEvent e) {
        if (!aboutToEdit) {
            getControl().selectAll();
            aboutToEdit = true;
        }
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // do nothing
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // do nothing
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // do nothing
    }

    @Override
    public void bindValue(
        IUriString unversionedUri,
        int version,
        IBindingContext context
    ) {
        getBindings().bindValue(unversionedUri, version, context, this);
    }

    @Override
    public void addPopupContextMenu(
        List<IAction> userActions,
        final IContextMenuListener contextMenuListener
    ) {
        final EditboxContextMenu editMenu =
            new EditboxContextMenu(getControl());

        super.addPopupContextMenu(userActions, new IContextMenuListener() {
            @Override
            public void fillContextMenu(
                IMenuManager manager,
                IModelContext modelContext,
                IActionTargetGuidProvider actionGuidProvider
            ) {
                contextMenuListener.fillContextMenu(
                    manager,
                    modelContext,
                    actionGuidProvider
                );

                editMenu.createGroups(manager);
                editMenu.fillContextMenu(manager);
            }
        });
    }
}
