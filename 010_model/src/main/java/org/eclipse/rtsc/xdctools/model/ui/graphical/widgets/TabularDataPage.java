/*
 * Shows a tabbed data viewer for the model object named by the link attribute in a model context,
 * and keeps that viewer in step with the model. createWidgets must run first: it stores the
 * context and parent, builds and configures the viewer, and subscribes to model property changes.
 * updateViewer resolves the linked object, finds the editor model's copy of it and sets the
 * subtitle. refreshConfigData then loads that object's children and hands the object to the
 * viewer. Disposing the parent composite calls dispose, which unsubscribes and drops the viewer.
 * After that, clearViewer only logs.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.widgets;

import com.ti.ccstudio.grace.ui.widgets.IWidgetFactory;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.DisposedListenerException;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelInstance;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.XDocHelper;
import org.eclipse.rtsc.xdctools.model.ui.actions.RenameMapElementAction;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectSorter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewer;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.ITabDataViewerOwner;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.TabDataViewer;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.TabDataViewerFactory;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.forms.widgets.FormText;

import xdc.services.spec.Node;

/**
 * Part that displays the tabular data view.
 */
public class TabularDataPage implements IWidgetFactory, ITabDataViewerOwner, IModelObjectChangeListener, IPropertyChangeListener {
	
	/*
	 * properties
	 */
	private String linkAttribute;
	String getLink() {
		return linkAttribute;
	}

	/*
	 * page members
	 */
	private ModelContext context = null;
	private XDocHelper xdocHelper = null; // helper class used for expanding XDoc macros to restricted HTML markup
	private TabDataViewer tabViewer = null;
	/**
	 * When true, createWidgets installs no sorter, so rows keep the model's order.
	 */
	private boolean sorterSuppressed = false;
	/**
	 * Passed to restoreState when the viewer is created; it is null unless another class in the
	 * package sets it first.
	 */
	IMemento savedState = null;
	ProgramConfigurationEditor mpePart = null;
	private RenameMapElementAction renameMapElementAction;
	private Composite parent;
	/**
	 * setSubtitle writes to this label only when it is non-null.
	 */
	private FormText summaryLabel;
	
	public TabularDataPage(String attribute) {
		linkAttribute = attribute;
	}
	
	public void createWidgets (ParentWindowStack stack, WidgetFactoryContext context)
	{
		XDCLogger.Entering(this.getClass().getSimpleName(), "createWidgets");

		// The local parameter shadows the field, so the cast result is stored through
		// this.context.
		this.context = (ModelContext)context.getModelContext();
		
		parent=stack.getParent();
		// Tying dispose to the parent composite removes the model listener and drops the viewer
		// when the editor's widgets go away.
		parent.addDisposeListener(new DisposeListener() {		
			public void widgetDisposed(DisposeEvent e) 
			{
				dispose();
			}
		});

		// Create helper class used for expanding XDoc macros to restricted HTML markup
		this.xdocHelper = new XDocHelper();
		// FormText has no tt tag, so XDoc code spans are mapped to a span in the "code" font.
		this.xdocHelper.register("<tt>",   "<span font=\"code\">");
		this.xdocHelper.register("</tt>",   "</span>");		

		// Create the tabbed-viewer object
		mpePart = this.context.getEditor();

		// Needs mpePart to be set first, because the factory is built from the editor.
		tabViewer = new TabDataViewerFactory(mpePart).create(parent,context.getManagedForm());					
		
		// Configure the tabbed-viewer
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth  = 0;
		parent.setLayout(layout);
		tabViewer.setDropTarget(true);
		
		// Restore the tabbed-viewer to its state prior to closing
		tabViewer.restoreState(savedState);			

		// Set the tabbed-viewer's sorter unless sorting is suppressed
		tabViewer.setSorter(this.sorterSuppressed ? null : new ModelObjectSorter());

		// Instantiate the editing actions
		renameMapElementAction = new RenameMapElementAction(this);

		// monitor model property change
		this.context.getModel().addPropertyChangeListener(this);

		// update view from current model state, if possible
		updateViewer();
		XDCLogger.Exiting(this.getClass().getSimpleName(), "createPartControl");
	}
	
	/**
	 * Returns the tabbed-viewer object contained in the TabularDataView.
	 * Returns null if no view data is available.
	 */
	public TabDataViewer getTabDataViewer() {
		return tabViewer;
	}
	
	/**
	 * Returns the TreeViewer object wrapped in the TabularDataView object.
	 * Returns null if no view data is available.
	 */
	public ModelObjectTreeViewer getTreeViewer() {
		return (tabViewer != null) ?  tabViewer.getTreeViewer() : null;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse
	 * .jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {

		XDCLogger.Entering(this.getClass().getSimpleName(), "propertyChange", event);
		// Only the end of validation leads to a full update; the filter property refreshes the
		// existing viewer without reloading anything.
		if (event.getProperty().equals("VALIDATE_END")) {
			updateViewer();
		} else if (event.getProperty()
				.compareTo("org.eclipse.rtsc.xdctools.addFilterIModule") == 0) {
			tabViewer.refresh();
		}
		XDCLogger.Exiting(this.getClass().getSimpleName(), "propertyChange");
	}

	/**
	 * Answer whether a list of ModelObjects contain only ModelInstances.
	 *
	 * @param list
	 * @return <code>true</code> if the list of contains only ModelInstances.
	 */
	protected boolean onlyInstances(List<? extends ModelObject> list) {
		// A null or empty list counts as containing only instances.
		if (list == null)
			return true;
		for (int i = 0; i < list.size(); i++) {
			if (!(list.get(i) instanceof ModelInstance))
				return false;
		}
		return true;
	}

	/**
	 * Update the viewer to display the model object named by the link attribute.
	 */
	protected void updateViewer() {
		
		ModelObject child;
		ModelObject currentSelection = this.context.get(linkAttribute);
		
		// The instanceof test also rejects null, so an unset link attribute leaves the viewer
		// unchanged.
		if (!(currentSelection instanceof ModelObject))
			return;
		currentSelection = this.context.getModel().dereference(currentSelection);
		if (!(currentSelection instanceof ModelObject))
			return;
				
		String id;
		id=currentSelection.getId();		
		// When the editor's model has an object with the same id, that object is shown instead of
		// the one from the context; otherwise the dereferenced object is kept.
		if (id != null) {
			child = mpePart.getModel().get(id);
			if (child != null)
				currentSelection = child;
		}		
		currentObj = currentSelection;
		String title="";
		if (currentSelection instanceof ModelObject) {
			Node node=currentSelection.getSpecObj();
			if(node != null){
			
				// The subtitle is the spec node's documentation expanded through the tag mappings
				// registered in createWidgets; it is empty when there is no spec node.
				title=xdocHelper.getXml(node);
			}				
		}
		setSubtitle(title);
		// The parent is laid out before the data loads, so a change in subtitle size is applied
		// first.
		this.parent.layout();	
		refreshConfigData();
		
	}
	
	private void setSubtitle(String title)
	{
		if (summaryLabel != null)
			summaryLabel.setText("<form><p>" + title + "</p></form>",true,false);
	}
	
	Object currentObj = null;

	/**
	 * currentObj is cast before the null check; a null cast does not throw, so the early return
	 * still covers an empty page.
	 */
	protected void refreshConfigData() {
		ModelObject currentSelection=(ModelObject)currentObj;
		if (currentObj == null)
			return;	
		
		// Clear the existing viewer
		clearViewer(false);

		// To be responsive, we should add a ModelObject Change Listener to our
		// ModelDocument
		currentSelection.registerChangeListener(this);

		// Load the configurable properties of children objects of currentSelection. There
		// is no need to do this if this has already been done (e.g.,
		// the children are ModelInstances).
		if (currentSelection.getChildren().size() == 0 || onlyInstances(currentSelection.getChildren())) {
			try {
				if(currentSelection.getModelNode()!=null){
					currentSelection.addChildModelObjects(currentSelection.getModelNode(), 20);
				}else{
					currentSelection.addChildModelObjects(currentSelection.getSpecPkg(), currentSelection.getSpecObj(), 20);
				}
			} catch (Exception e) {
				// A load failure is only logged; the viewer still gets the object with whatever
				// children it has.
				XDCLogger.LogException(e);
			}
		}
		// Read-only status comes from whether the configuration script allows editing this object.
		boolean readOnly = !mpePart.getConfigScriptFile().isEditable(currentSelection);
		// Set the data displayed in the viewer and show it
		tabViewer.inputChanged(currentSelection, mpePart,  readOnly);		
		tabViewer.modelChanged(mpePart.getAnnotationModel());
	}

	public void notifyModelObjectChangeListeners(ModelObject object) {
	}

	public void clearViewer(boolean clearCurrent) {
		// The viewer is null before createWidgets and after dispose; calls at those times are
		// logged and ignored.
		if (tabViewer == null) {
			XDCLogger
					.Trace("Internal Error: PackagePropertiesView#clearViewer: viewer is null.", Level.SEVERE);
			return;
		}
		if (clearCurrent) 
			currentObj = null;
		tabViewer.clearViewers();
	}

	/**
	 * Callback that is invoked when properties in a ModelObject change. This
	 * API is called when an object in the view detects a change.
	 *
	 * @param event
	 *            The event that is broadcast to the ModelObjectChangeListeners.
	 *
	 */
	public void notifyModelObjectChangeListeners(PropertyChangeEvent event) {
		if (renameMapElementAction == null) {
			throw new DisposedListenerException(); // the page is disposed: drop this listener
		}
		if (event != null) {
			String propName = event.getProperty();

			// Only a change to the Name property of a ModelElement triggers a rename; all other
			// changes are ignored here.
			if (event.getSource() instanceof ModelElement && propName.compareTo("Name") == 0) {
				renameMapElementAction.setEvent(event);
				renameMapElementAction.run();
			}
		}
	}

	public void dispose() {
		// Clearing the context and viewer makes a second dispose call a no-op for both.
		if (this.context != null) {
			this.context.getModel().removePropertyChangeListener(this); // stop monitoring model changes for this page
			this.context = null;
		}
		
		// Dispose the viewers
		if (tabViewer != null) {
			tabViewer.dispose();
			tabViewer = null;
		}
		
		this.currentObj = null;
		this.renameMapElementAction = null;
	}

	public void clear() {
		// Unlike the internal refresh path, this also forgets currentObj, so refreshConfigData
		// does nothing until updateViewer sets a new object.
		clearViewer(true);		
	}

	public boolean canGrabHorizontalSpace() {
		return false;
	} 

	
}
