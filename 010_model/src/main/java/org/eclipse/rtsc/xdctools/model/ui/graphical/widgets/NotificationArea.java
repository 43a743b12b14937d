/*
 * Builds one row of a form header: an icon label, an SWT Link that holds the message, and a nested
 * composite that holds the action links. setMessage sets the text, shows or hides the row and then
 * lays out the parent and reflows the scrolled form so the header resizes. Clicks on the message's
 * links are turned into form HyperlinkEvents for the registered listeners. The row owns the icon
 * image: it frees the old image when setIcon replaces it and the current one when the composite is
 * disposed.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A line in a page header: an icon, a message whose &lt;a&gt; parts are links, and action links. It is shown only
 * while there is a message.
 */
public class NotificationArea {
    private static final String PLUGIN_ID = "org.eclipse.rtsc.xdctools.model"; //$NON-NLS-1$

    private final Composite composite;
    private final ScrolledForm form;
    private final Label icon;
    private final Link message;
    private final Composite actions;
    private final List<IHyperlinkListener> hyperlinkListeners = new ArrayList<IHyperlinkListener>();
    private Image image;

    public NotificationArea(Composite parent, FormToolkit toolkit, ScrolledForm form) {
        this.form = form;
        composite = toolkit.createComposite(parent);
        // Children inherit the header's background instead of painting their own.
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Three columns: icon, message, actions.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        composite.setLayout(layout);
        icon = toolkit.createLabel(composite, null);
        message = new Link(composite, SWT.NONE);
        // The message takes the spare width, which pushes the actions to the right end.
        message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        message.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // SWT gives the href of the clicked anchor, or its text when it has none, and that
                // value becomes both the href and the label of the event.
                HyperlinkEvent event = new HyperlinkEvent(message, e.text, e.text, e.stateMask);
                // Iterates over a copy, so a listener that registers another listener while
                // handling the click does not break the loop.
                for (IHyperlinkListener l : new ArrayList<IHyperlinkListener>(hyperlinkListeners)) {
                    l.linkActivated(event);
                }
            }
        });
        actions = toolkit.createComposite(composite);
        // Starts with zero columns; addAction adds one per link so all actions stay on a single
        // row.
        actions.setLayout(new GridLayout(0, false));
        composite.addDisposeListener(e -> {
            if (image != null) {
                image.dispose();
            }
        });
    }

    /** The icon, a path in the plug-in. */
    public void setIcon(String path) {
        // A path that does not resolve gives a null descriptor, and createImage(false) returns
        // null instead of a default image, so the icon is cleared in either case.
        ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
        Image old = image;
        image = d == null ? null : d.createImage(false);
        icon.setImage(image);
        // The old image is disposed only after the label has switched to the new one, so the label
        // never holds a disposed image.
        if (old != null) {
            old.dispose();
        }
    }

    public void addAction(String label, String tooltip, SelectionListener listener) {
        Link link = new Link(actions, SWT.NONE);
        // The whole label is one anchor; the ampersands are doubled so that Link shows them as
        // text instead of reading them as mnemonics.
        link.setText("<a>" + label.replace("&", "&&") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link.setToolTipText(tooltip);
        link.addSelectionListener(listener);
        ((GridLayout) actions.getLayout()).numColumns++;
    }

    /** The message, its links marked &lt;a&gt;..&lt;/a&gt;; null hides the area. */
    public void setMessage(String text) {
        // Returns quietly when the header has already been disposed.
        if (composite.isDisposed()) {
            return;
        }
        // Ampersands are doubled, but the <a> tags are still parsed as links; null is shown as an
        // empty text.
        message.setText(text == null ? "" : text.replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        composite.setVisible(text != null);
        // Visibility and text change sizes, so the parent is laid out again with all caches
        // flushed, and the form then recomputes its scroll area.
        composite.getParent().layout(true, true);
        form.reflow(true);
    }

    public void addHyperlinkListener(IHyperlinkListener listener) {
        hyperlinkListeners.add(listener);
    }

    public void setLayoutData(Object layoutData) {
        composite.setLayoutData(layoutData);
    }
}
