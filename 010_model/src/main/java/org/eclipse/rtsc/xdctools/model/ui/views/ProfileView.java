/*
 * Shows a table of timing statistics for the ProfileSet of the most recently activated
 * ProgramConfigurationEditor. The view listens to workbench part events to switch the table input
 * when editors activate, and to clear it when the shown editor closes. TableDataProvider supplies
 * both rows and cell text. It also listens to the set and to each ProfileStats it has rendered,
 * and refreshes the viewer on the UI thread when they change. A toolbar action copies the table as
 * tab-separated text.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Formatter;
import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ProfileSet;
import org.eclipse.rtsc.xdctools.model.elements.ProfileStats;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;

/**
 * This view displays statistics for the {@link ProfileSet} on the active {@link ProgramConfigurationEditor}.
 */
public class ProfileView extends ViewPart implements IPartListener {

    private Table table;
    private TableViewer viewer;
    private CopyToClipboard copyToClipboard;
    /**
     * The editor whose profile set is shown; used to skip repeated activations and to clear only
     * when this editor closes.
     */
    private ProgramConfigurationEditor pce = null;

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        table = new Table(parent, SWT.NONE);
        TableColumn col;
        // Used only for the Name column; the other widths are fixed.
        int width = 120;
        
        col = new TableColumn(table, SWT.LEFT);
        col.setWidth(width);
        col.setText("Name");

        col = new TableColumn(table, SWT.RIGHT);
        col.setWidth(50);
        col.setText("Count");

        col = new TableColumn(table, SWT.RIGHT);
        col.setWidth(100);
        col.setText("Average (s)");

        col = new TableColumn(table, SWT.RIGHT);
        col.setWidth(100);
        col.setText("Minimum (s)");
        table.setHeaderVisible(true);

        col = new TableColumn(table, SWT.RIGHT);
        col.setWidth(100);
        col.setText("Maximum (s)");
        table.setHeaderVisible(true);
        
        // creating table viewer
        viewer = new TableViewer(table);
        // The column order here matches the indexes 0 to 4 handled by getColumnText.
        viewer.setColumnProperties(new String[] { "Name", "Count", "Average (s)", "Minimum (s)", "Maximum (s)" });

        TableDataProvider provider = new TableDataProvider();
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(provider);

		IWorkbenchWindow window = getSite().getWorkbenchWindow();
		// Registered here and removed in dispose.
		window.getPartService().addPartListener(this);

		// The listener reports only later events, so the editor already active when the view opens
		// is shown right away.
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			IEditorPart input = page.getActiveEditor();
			if (input != null) {
				partActivated(input);
			}
		}
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        copyToClipboard = new CopyToClipboard();
        mgr.add(copyToClipboard);
    }
    
    /**
     * Passes the focus to the table.
     */
    public void setFocus() {
        table.setFocus();
    }

    /*
     * If the activated part is a program configuration editor, show the profile set
     * of its model.
     */
    public void partActivated(IWorkbenchPart part) {
		if (!(part instanceof ProgramConfigurationEditor)) return;
		ProgramConfigurationEditor e = (ProgramConfigurationEditor)part;
		// Re-activating the same editor is skipped, which avoids resetting the input and
		// re-registering listeners.
		if (e == pce) return;
		pce = e;
		// pce is recorded even when the model is null, and in that case the table keeps its
		// current input.
		if (pce.getModel()!=null) {
			viewer.setInput(pce.getModel().getProfileSet());
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	/**
	 * Opening and bringing to top both go through partActivated, so its checks apply to them too.
	 */
	public void partOpened(IWorkbenchPart part) {
		partActivated(part);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		partActivated(part);
	}

	/**
	 * Only closing the editor currently shown clears the table. setInput(null) reaches
	 * inputChanged, which detaches all listeners.
	 */
	public void partClosed(IWorkbenchPart part) {
		if (!(part instanceof ProgramConfigurationEditor)) return;
		ProgramConfigurationEditor e = (ProgramConfigurationEditor)part;
		if (e != pce) return;
		pce = null;
		viewer.setInput(null);
	}

	@Override
	public void dispose() {
		// Balances the addPartListener call in createPartControl.
		getSite().getWorkbenchWindow().getPartService().removePartListener(this);
		super.dispose();
	}

    /**
     * Acts as content and label provider at once, and as the listener that keeps the table
     * current.
     */
    private class TableDataProvider extends LabelProvider
            implements ITableLabelProvider, IStructuredContentProvider, PropertyChangeListener {

		private ProfileSet profileSet = null;
		/**
		 * ProfileStats that already carry this listener; membership keeps it to one listener per
		 * item.
		 */
		private HashSet<ProfileStats> observed = new HashSet<ProfileStats>();

        /**
         * Notifies this content provider that the given viewer's input has been switched to a different element.
         * 
         * @param viewer - the viewer
         * @param oldInput - the old input element, or null if the viewer did not previously have an input
         * @param newInput - the new input element, or null if the viewer does not have an input
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    		// Old listeners come off before the new set is attached, so a replaced set no longer
    		// triggers refreshes.
    		if (profileSet != null) {
                profileSet.removePropertyChangeListener(this);
    			// removing any listeners to objects from the last program configuration
                clear();
    		}
    		profileSet = (ProfileSet) newInput;
            if (profileSet != null) {
    			profileSet.addPropertyChangeListener(this);
    		}
        }

        /**
         * Returns the elements to display in the viewer when its input is set to the given element.
         * 
         * @param inputElement the input element
         * @return the array of elements to display in the viewer
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
    		// With no input there are no rows.
    		if (profileSet == null) return null;
    		return profileSet.getStats();
        }

        @Override
        public String getText(Object e) {
            ProfileStats item = (ProfileStats)e;
            // Listeners are attached lazily, as each row is first rendered.
            observe(item);
            return item.getName();
        }
        
        private String format(Long l) {
            // Converts nanoseconds to seconds with three decimals: 2500000000 becomes 2.5, which
            // prints as "2.500". The decimal separator follows the default locale.
            return new Formatter().format("%.3f", Double.valueOf(l/1e9)).toString();
        }

        /**
         * Returns the column text for the given column index.
         * 
         * @param element - the element representing the row
         * @param columnIndex - zero based index of column of information about the row 
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
         */
        public String getColumnText(Object element, int columnIndex) {
            ProfileStats item = (ProfileStats)element;
            observe(item);
            switch (columnIndex) {
            case 0:
                return item.getName();
            case 1:
                return Integer.toString(item.getCount());
            case 2:
                return format(item.getMeanTime());
            case 3:
                return format(item.getMinTime());
            case 4:
                return format(item.getMaxTime());
            }
            // Any index past the five known columns yields empty text.
            return "";
        }
        
        /**
         * Returns the column image for the given column index. We currently display no column images.
         * 
         * @param element - the element representing the row
         * @param columnIndex - zero based index of column of information about the row 
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

    	private synchronized void observe(ProfileStats item) {
    		// add returns false for an item already observed, so no duplicate listener is
    		// attached.
    		if (observed.add(item)) {
                item.addPropertyChangeListener(this);
    		}
    	}
    	
    	/**
    	 * Detaches from every observed item, then forgets them, so a later observe registers
    	 * afresh.
    	 */
    	private synchronized void clear() {
    		for (ProfileStats item : observed) {
    			item.removePropertyChangeListener(this);
    		}
    		observed.clear();
    	}

        /**
         * {@inheritDoc}
         */
        public void propertyChange(PropertyChangeEvent evt) {
    		// Events may arrive off the UI thread, so each refresh is posted with asyncExec to the
    		// display thread.
    		final Object source = evt.getSource();
    		if (source instanceof ProfileSet) {
    			final ProfileSet item = (ProfileSet)source;
    			table.getDisplay().asyncExec(new Runnable() {
    				public void run() {
                        // Refreshing the set itself (the input) re-reads getElements and picks up
                        // added or removed rows.
                        viewer.refresh(item);
    				}
    			});
    		}
    		else if (source instanceof ProfileStats) {
    			final ProfileStats item = (ProfileStats)source;
    			// Normally a no-op, since stats are observed when they are rendered.
    			observe(item);
    			table.getDisplay().asyncExec(new Runnable() {
    				public void run() {
    					viewer.refresh(item);
    				}
    			});
    		}
        }
    }
    
    
    private class CopyToClipboard extends Action {
        public CopyToClipboard() {
            setToolTipText(ModelResourceManager.getResourceString("views.profile.actions.copytoclipboard.tooltip"));
            setImageDescriptor(ModelResourceManager.getImageDescriptor("views.profile.actions.copytoclipboard.icon"));
        }
        @Override
        public void run() {
            StringBuilder clipText = new StringBuilder();
            // Output is the header row, then one line per row, with cells separated by tabs and
            // each line ended by a newline.
            int colCount = table.getColumnCount();
            // start w/ header
            for (int i=0; i < colCount; i++) {
                clipText.append(table.getColumn(i).getText());
                clipText.append(i < colCount - 1 ? "\t" : "\n");
            }
            // now the table itself
            for (TableItem row : table.getItems()) {
                for (int i=0; i < colCount; i++) {
                    clipText.append(row.getText(i));
                    clipText.append(i < colCount - 1 ? "\t" : "\n");
                }
            }
            // place in clipboard
            Clipboard clipboard = new Clipboard(table.getDisplay());
            clipboard.setContents(new Object[]{clipText.toString()}, new TextTransfer[]{TextTransfer.getInstance()});
            clipboard.dispose();
        }
    }
}
