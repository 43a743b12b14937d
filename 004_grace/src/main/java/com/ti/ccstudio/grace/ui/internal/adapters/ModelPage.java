/*
 * Ties a button to the model so that it acts as the selector for one page of a TabbedPageBook. The
 * model's enabled state is combined with the page's active state: the active page's button stays
 * disabled. Changes to the label, tooltip and visibility reflow the layout and notify the frame's
 * navigator, or the registered title listener.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.ui.widgets.TabbedPageBook;

import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;

public class ModelPage
        extends
            ModelButton
        implements
            TabbedPageBook.IPageActivator {

    /**
     * Handler for when the page title changes
     */
    public interface ITitleChangedListener {
        /**
         * Page title has changed from oldTitle to newTitle.
         */
        public void onTitleChanged(String newTitle, String oldTitle);
    }

    private boolean active = false;
    private boolean enabled = true;
    private TabbedPageBook frame = null;
    private ITitleChangedListener titleChangedListener;

    public ModelPage(Button control, IModelContext context, TabbedPageBook frame) {
        super(control, context, null);
        this.frame = frame;
    }

    @Override
    protected void setEnabled(boolean enabled, boolean fire) {
        // The model's value is stored in the field, but the button shows as enabled only while
        // this page is not active.
        super.setEnabled(enabled && !active, fire);
        this.enabled = enabled;
    }

    @Override
    public void setActive(boolean active) {
        // The second argument uses the old active state, because the field is updated afterwards.
        // With enabled true, setActive(true) calls super.setEnabled(false, true), and a later
        // setActive(false) calls super.setEnabled(true, false).
        super.setEnabled(enabled && !active, enabled && !this.active);
        this.active = active;
    }

    @Override
    public boolean getActive() {
        return active;
    }

    @Override
    protected void setLabel(String label) {
        super.setLabel(label);

        // update button size due to new label
        reflow(true);

        // update navigator to reflect new label
        if (frame != null) {
            frame.fireLabelProviderChangedEvent();
        }
    }

    /**
     * Reflow all controls in the app.
     */
    private void reflow(boolean layoutAll) {
        // this control
        getControl().getParent().getParent().layout(layoutAll);
        // all the others
        if (frame != null) {
            frame.reflow(layoutAll);
        }
    }

    @Override
    public void setTitleChangedHandler(ITitleChangedListener listener) {
        this.titleChangedListener = listener;
    }

    @Override
    protected void setToolTipText(String newValue) {
        // The previous tooltip must be read before the super call replaces it, so the listener
        // gets both the old and the new title.
        String oldValue = getToolTipText();
        super.setToolTipText(newValue);
        if (titleChangedListener != null) {
            titleChangedListener.onTitleChanged(newValue, oldValue);
        }
    }

    @Override
    protected void setVisible(boolean current, boolean old) {
        super.setVisible(current, old);
        if (current != old) {
            Object layoutData = getControl().getLayoutData();
            // Setting exclude tells the RowLayout to skip a hidden button, so it leaves no gap.
            // The frame is reflowed only in this case.
            if (layoutData != null && layoutData instanceof RowData) {
                ((RowData) layoutData).exclude = !current;
                if (frame != null) {
                    frame.reflow(true);
                }
            }
            // update navigator to reflect visibility
            if (frame != null) {
                frame.fireLabelProviderChangedEvent();
            }
        }
    }

    @Override
    public boolean isVisible() {
        // The result comes from the binding, not the widget, and a stale binding also counts as
        // visible.
        return getBindings().getIsVisibleOrStale();
    }
}
