/*
 * Extends the breadcrumb viewer so that the drop-down opened from a breadcrumb item lists that
 * item's children. The drop-down gets its content and labels from the breadcrumb's own providers.
 * setAddressBarContentProvider installs one IAddressBarContentProvider as content, label and
 * tooltip source and adds the open and double-click behaviour. onChanged refreshes the bar by
 * setting its current input again.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.widgets;

import org.eclipse.jdt.internal.ui.javaeditor.breadcrumb.BreadcrumbViewer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AddressBarWidget extends BreadcrumbViewer {

	public AddressBarWidget(Composite parent, int style, MenuManager menuMgr) {
		super(parent, style, menuMgr);
	}

	private static final boolean showlistOnlyInDropDownViewer = false;
	@Override
	protected void configureDropDownViewer(final TreeViewer viewer,
			final Object input) {
		// This provider only wraps the breadcrumb's content provider; the drop-down tree is rooted
		// at input, the element whose drop-down was opened.
		viewer.setContentProvider(new ITreeContentProvider() {

			public void dispose() {
			}

			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			}

			public Object[] getChildren(final Object parentElement) {
				return ((ITreeContentProvider) getContentProvider()).getChildren(parentElement);
			}

			public Object[] getElements(final Object inputElement) {
				// inputElement is ignored, so the top level is always the children of the captured
				// input.
				return ((ITreeContentProvider) getContentProvider()).getChildren(input);
			}

			public Object getParent(final Object element) {
				// Returning null for the root stops the drop-down tree from walking above the
				// element it was opened for.
				if (element == input)
					return null;
				return ((ITreeContentProvider) getContentProvider()).getParent(element);
			}

			public boolean hasChildren(final Object element) {
				return ((ITreeContentProvider) getContentProvider()).hasChildren(element);
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// Contributions show their display name; any other element falls back to the
				// breadcrumb's label provider.
				if (element instanceof IAddressBarContribution)
					return ((IAddressBarContribution) element).getDisplayName();
				return ((ILabelProvider) getLabelProvider()).getText(element);
			}
		});
	}


	/**
	 * Each call adds another open listener and another double-click listener, so this should be
	 * called once per widget.
	 */
	public void setAddressBarContentProvider(final IAddressBarContentProvider contentProvider) {
		 super.setContentProvider(contentProvider);
		 super.setLabelProvider(contentProvider.getLabelProvider());
		 super.setToolTipLabelProvider(contentProvider.getTooltipProvider());
		 addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// The shell is null when no drop-down is open, and it may already be disposed.
				Shell shell = getDropDownShell();
				if (shell != null && !shell.isDisposed())
					shell.close();
			}
		});
		addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click is turned into an open event so that it passes through the same
				// open listeners, including the drop-down close above.
				fireOpen(new OpenEvent(event.getViewer(),event.getSelection()));			}
		});
	}
	
	/**
	 * Nodes of the address tree, linked both to their children and to a settable parent.
	 */
	public static interface IAddressBarContribution {
		IAddressBarContribution[] getChildren();

		int childCount();

		IAddressBarContribution getParent();

		void setParent(IAddressBarContribution parent);
	
		String getModuleName();
		
		String getDisplayName();
		
		String getTooltip();
	}

	public void onChanged() {
		// Setting the same input again makes the viewer rebuild its items; with no input there is
		// nothing to refresh.
		Object oldInput = getInput();
		if (oldInput != null) {
			setInput(oldInput);
		}
	}
}
