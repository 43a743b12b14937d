// Stand-in for the Java editor's breadcrumb viewer (org.eclipse.jdt.internal.ui.javaeditor.breadcrumb): a row of
// items, the input and its parents (from the tree content provider), each with a drop-down of its children. Picking
// an item or an element of a drop-down fires an open event with it.
package org.eclipse.jdt.internal.ui.javaeditor.breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public abstract class BreadcrumbViewer extends StructuredViewer {
    private final Composite container;
    private ILabelProvider toolTipLabelProvider;
    private Color foreground;
    private Shell dropDownShell;
    private Object selected;

    public BreadcrumbViewer(Composite parent, int style, MenuManager menuManager) {
        container = new Composite(parent, style & ~SWT.H_SCROLL);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.center = true;
        layout.spacing = 2;
        container.setLayout(layout);
        if (menuManager != null) {
            container.setMenu(menuManager.createContextMenu(container));
        }
        hookControl(container);
    }

    /** Sets up the viewer of the drop-down opened for the element. */
    protected abstract void configureDropDownViewer(TreeViewer viewer, Object input);

    public void setToolTipLabelProvider(ILabelProvider provider) {
        toolTipLabelProvider = provider;
    }

    public void setForeground(Color color) {
        foreground = color;
        for (Control item : container.getChildren()) {
            item.setForeground(color);
        }
    }

    /** The open drop-down's shell, or null. */
    public Shell getDropDownShell() {
        return dropDownShell;
    }

    @Override
    public Control getControl() {
        return container;
    }

    /** The input and its parents, outermost first. */
    List<Object> path() {
        List<Object> path = new ArrayList<Object>();
        ITreeContentProvider content = (ITreeContentProvider) getContentProvider();
        for (Object e = getInput(); e != null && content != null && !path.contains(e); e = content.getParent(e)) {
            path.add(e);
        }
        Collections.reverse(path);
        return path;
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        refresh();
    }

    @Override
    protected void internalRefresh(Object element) {
        if (container.isDisposed()) {
            return;
        }
        for (Control c : container.getChildren()) {
            c.dispose();
        }
        ITreeContentProvider content = (ITreeContentProvider) getContentProvider();
        for (final Object e : path()) {
            Link text = new Link(container, SWT.NONE);
            String label = ((ILabelProvider) getLabelProvider()).getText(e);
            text.setText("<a>" + (label == null ? "" : label.replace("&", "&&")) + "</a>");
            text.setData(e);
            if (toolTipLabelProvider != null) {
                text.setToolTipText(toolTipLabelProvider.getText(e));
            }
            if (foreground != null) {
                text.setForeground(foreground);
            }
            text.addListener(SWT.Selection, event -> open(e));
            if (content.hasChildren(e)) {
                Button arrow = new Button(container, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
                arrow.addListener(SWT.Selection, event -> openDropDown(e, arrow));
            }
        }
        container.layout(true);
        container.getParent().layout(true);
    }

    private void open(Object element) {
        selected = element;
        fireOpen(new OpenEvent(this, new StructuredSelection(element)));
    }

    void openDropDown(Object element, Control below) {
        if (dropDownShell != null && !dropDownShell.isDisposed()) {
            dropDownShell.close();
        }
        final Shell shell = new Shell(container.getShell(), SWT.ON_TOP | SWT.RESIZE | SWT.TOOL);
        shell.setLayout(new FillLayout());
        TreeViewer viewer = new TreeViewer(shell, SWT.SINGLE | SWT.V_SCROLL);
        configureDropDownViewer(viewer, element);
        viewer.setInput(element);
        viewer.addOpenListener(event -> {
            Object picked = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (picked != null) {
                open(picked);
            }
        });
        shell.addListener(SWT.Deactivate, event -> shell.close());
        shell.addListener(SWT.Dispose, event -> {
            if (dropDownShell == shell) {
                dropDownShell = null;
            }
        });
        Point at = below.toDisplay(0, below.getSize().y);
        shell.setBounds(at.x, at.y, 280, 240);
        dropDownShell = shell;
        shell.open();
    }

    @Override
    protected Widget doFindInputItem(Object element) {
        return null;
    }

    @Override
    protected Widget doFindItem(Object element) {
        for (Control c : container.getChildren()) {
            if (element.equals(c.getData())) {
                return c;
            }
        }
        return null;
    }

    @Override
    protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
        internalRefresh(element);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected List getSelectionFromWidget() {
        return selected == null ? Collections.emptyList() : Collections.singletonList(selected);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void setSelectionToWidget(List list, boolean reveal) {
        selected = list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void reveal(Object element) {
    }

    @Override
    protected void handleDispose(org.eclipse.swt.events.DisposeEvent event) {
        if (dropDownShell != null && !dropDownShell.isDisposed()) {
            dropDownShell.dispose();
        }
        super.handleDispose(event);
    }

    @Override
    public ISelection getSelection() {
        return selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
    }
}
