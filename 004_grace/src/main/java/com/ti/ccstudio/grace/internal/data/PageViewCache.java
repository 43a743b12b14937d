/*
 * Remembers which page's widgets are currently built inside each parent Composite, so a parent is
 * rebuilt only when a different page is shown in it. createWidgets resolves the page, clears the
 * parent's old children and menu, builds the new widgets under a busy cursor, and then records the
 * parent and page pair. Each recorded parent gets this cache as its dispose listener, so disposed
 * parents drop out of the cache. When the base cache evicts its eldest entry, that parent's
 * widgets are destroyed too.
 */
package com.ti.ccstudio.grace.internal.data;

import com.ti.ccstudio.grace.data.FixedSizeCache;
import com.ti.ccstudio.grace.internal.databinding.WidgetBindingRegistry;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.Map;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cache that remembers the last number of pages created the UI for these pages has been created.
 *
 */
public class PageViewCache extends FixedSizeCache<Composite,IPageData> implements DisposeListener {
    /**
     * The size goes straight to the base cache.
     */
    public PageViewCache(int size) {
        super(size);
    }
    /**
     * Returns the resolved page whether or not anything was rebuilt; if the resolved page is the
     * same object already recorded for the parent, the existing widgets are kept.
     */
    public IPageData createWidgets(final IPageData pageData, final ParentWindowStack parents, final WidgetFactoryContext widgetContext) {
        Composite parent = parents.getParent();
        IPageData oldPageData = get(parent);
        // dereference may return a different object from pageData, so the cache check and the
        // build both use the resolved page.
        final IPageData pd = pageData.dereference(parent, widgetContext);
        if (oldPageData != pd) {
            destroyChildren(parent);
            // Clearing the layout stops the previous page's layout from applying to the new page's
            // widgets.
            parent.setLayout(null);
            BusyIndicator.showWhile(parent.getDisplay(), new Runnable() {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run() {
                    // A new registry under the "widget." namespace is installed before the widgets
                    // are created, and doBinding runs only after createWidgets returns, so every
                    // widget of the page exists when binding takes place.
                    WidgetBindingRegistry databindingTracker = new WidgetBindingRegistry("widget."); //$NON-NLS-1$
                    widgetContext.getBindingContext().addNamespace("widget.", databindingTracker); //$NON-NLS-1$
                    pd.createWidgets(parents, widgetContext);
                    databindingTracker.doBinding();
                }
            });
            put(parent, pd);
            // Removing first keeps a single registration on a parent that is rebuilt many times.
            parent.removeDisposeListener(this);
            parent.addDisposeListener(this);
        }
        return pd;
    }
    @Override
    public void widgetDisposed(DisposeEvent e) {
        remove(e.widget);
    }
    /**
     * The parent's context menu is disposed and cleared along with its child controls.
     */
    private void destroyChildren(Composite parent) {
        for (Control child : parent.getChildren()) {
            child.dispose();
        }
        if (parent.getMenu() != null) {
            parent.getMenu().dispose();
            parent.setMenu(null);
        }
    }
    @Override
    protected boolean removeEldestEntry(Map.Entry<Composite,IPageData> eldest) {
        // Children are destroyed only when the base cache actually evicts, and a parent that is
        // already disposed is skipped, since SWT throws when a disposed widget is accessed.
        boolean doRemove = super.removeEldestEntry(eldest);
        if (doRemove) {
            Composite parent = eldest.getKey();
            if ((parent != null) && (!parent.isDisposed())) {
                destroyChildren(parent);
            }
        }
        return doRemove;
    }
}
