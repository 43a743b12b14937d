/*
 * Adapts a program configuration editor's Model to a generic binding and details context. String
 * guids from widgets may end in a ".$property" suffix or start with "this"; get resolves them to
 * ModelObjects, and most other methods build on that lookup. The results feed problem reports,
 * hover text, hot-link navigation, context menus and the handlers returned by getActionCommand.
 * The editor and its model are captured at construction. Child details contexts reuse the same
 * editor and share one lazily created PopupMenuContributions, which menu filling and named actions
 * point at fresh target providers before each use.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.ccstudio.grace.adapters.IActionTargetGuidProvider;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.adapters.IProblemReport;
import com.ti.ccstudio.grace.data.RelativeToFileLocator;
import com.ti.ccstudio.grace.databinding.AbstractDetailsContext;
import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.StringLiteral;
import com.ti.ccstudio.grace.databinding.StringVariable;
import com.ti.ccstudio.grace.ui.widgets.IContextMenuListener;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.actions.AbstractModelObjectAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;
import org.eclipse.rtsc.xdctools.model.ui.actions.PopupMenuContributions;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

/**
 * <p>
 *  This {@link IModelContext} implementation provides model-specific
 *  context capabilities in addition to general binding support.
 * 
 */
public class ModelContext extends AbstractDetailsContext 
        implements IActionTargetProvider, IContextMenuListener  {
	
    /**
     * Editor this context serves; the model field is cached from it in each constructor rather
     * than read again on each lookup.
     */
    private ProgramConfigurationEditor pce;
    private Model model;
    /**
     * Created lazily by fillContextMenu or ModelAction and handed to child contexts, so a parent
     * and its details contexts share one instance.
     */
    private PopupMenuContributions popupMenuContributions = null;

    /**
     * The binding for the active instance.
     */
    private IModelString activeInstance = null; 
    
    /**
     * Public entry point: the binding expression is taken literally as this context's root name.
     */
    public ModelContext(ProgramConfigurationEditor pce, String bindingExpression) {
        super(new StringLiteral(bindingExpression));
        this.pce = pce;
        this.model = pce.getModel();
    }
    
    /**
     * Used for details contexts, whose bindings are expressed relative to a parent context.
     */
    private ModelContext(ProgramConfigurationEditor pce, IModelString relativeExpression) {
        super(relativeExpression);
        this.pce = pce;
        this.model = pce.getModel();
    }



	public ProgramConfigurationEditor getEditor() {
    	return pce;
    }
    
    public Model getModel() {
    	return model;
    }
    /**
     * Requests for properties always have the following 
     * form: modelGuid.$property. So just check the
     * ".$" suffix to parse them
     * @param propertyName
     * @return boolean value for specific property
     */
    public static boolean isSummary(String propertyName) {
    	// The dot before the dollar is required: "x.$summary" matches and "x$summary" does not;
    	// the sibling checks below follow the same rule for their own suffixes.
    	return propertyName.endsWith(".$summary"); //$NON-NLS-1$
    }

    public static boolean isUsed(String propertyName) {
    	return propertyName.endsWith(".$used"); //$NON-NLS-1$
    }
    
    public static boolean isActiveInstance(String propertyName) {
    	return propertyName.endsWith(".$activeInstance"); //$NON-NLS-1$
    }
    
    public static boolean isKey(String propertyName) {
    	return propertyName.endsWith(".$key"); //$NON-NLS-1$
    }
    
    public static boolean isEditable(String propertyName) {
    	return propertyName.endsWith(".$editable"); //$NON-NLS-1$
    }
    
    /**
     * Returns null while no model is loaded; the guid itself must be non-null.
     */
    public ModelObject get(String modelDatabaseGuid) {
    	if (model == null) {
    		return null;
    	}
    	// Example: "this.foo.$used" gives index 8, so the guid becomes "this.foo", which is then
    	// resolved as child "foo" of the current object. A suffix found at index 0 is not
    	// stripped.
    	int lastSuffix = modelDatabaseGuid.lastIndexOf(".$");
    	
    	//strip a trailing ".$property" suffix
    	if (lastSuffix > 0) {
    		modelDatabaseGuid = modelDatabaseGuid.substring(0, lastSuffix);
    	}    	

		// "this" alone, as left after stripping "this.$key", names the current object itself.
		if (modelDatabaseGuid.equals("this")) { //$NON-NLS-1$
			return model.get(getCurrentName());
		}
    	// Any other guid without the "this." prefix is treated as an absolute model path.
    	if (!modelDatabaseGuid.startsWith("this.")) { //$NON-NLS-1$
    		return model.get(modelDatabaseGuid);
    	}
    	
    	//resolve the remainder relative to the current object
    	ModelObject start = model.get(getCurrentName());
    	// A relative lookup yields null when the current name itself does not resolve.
    	if (start == null) {
    		return null;
    	}
    	String sub = modelDatabaseGuid.substring("this.".length()); //$NON-NLS-1$
    	return model.get(start, sub);
    }
    
    
    /**
     * Navigation happens only when the guid resolves to an object that has a model node or is a
     * ModelUnit; otherwise the click is dropped silently. The label travels in the PageReference
     * as its page name.
     */
    public void onHotLinkSelected(String modelDatabaseGuid, String label) {
    	PageReference pr = new PageReference(modelDatabaseGuid, label);
		ModelObject obj = get(pr.getModelGuid());
		if (obj == null) {
			//ignore.
			return;
		}
		
		if (obj.getModelNode() == null && !(obj instanceof ModelUnit)) {
			//ignore
			return;
		}
		this.pce.getNavigationHistory().gotoPage(pr);
    }

    /**
     * The guid is turned back into a ModelObject and used to
     * search for Problems.
     */  
    public IProblemReport getProblemReport(String targetGuid) {
    	return getProblemReport(this.get(targetGuid));
    }
    /**
     * Builds the report for one object, or returns null when there is nothing to report.
     */
    public IProblemReport getProblemReport(ModelObject modelObject) {
    	
    	if (modelObject == null || model == null) {
    		return null;
    	}
    	ModelUnit modelUnit = null;
    	// Only units other than the program root get unit treatment. For those units, every
    	// problem in the set is passed on, and createProblemReport keeps the ones whose aggregate
    	// id names the unit. Any other object gets the problem set's own list for that object.
    	if (modelObject instanceof ModelUnit && modelObject.getId().compareTo("xdc.cfg.Program") != 0) { //$NON-NLS-1$
    		modelUnit = (ModelUnit) modelObject;
    	}

    	IProblemReport r = ProblemReport.createProblemReport(modelUnit,
    			modelUnit == null ?
    			model.getProblemSet().getProblems(modelObject) :
    			model.getProblemSet().getProblems());

    	//Empty report for units known to the config script
    	if (r == null && modelUnit != null && getEditor().getConfigScriptFile().getNodeId(modelObject.getId())!=null) {
    		// A unit with no matching problems still gets a zero-count report when the config
    		// script has a node for its id, so it shows "0 errors, 0 warnings" instead of nothing.
    		r = new ProblemReport();
    	}
    	
    	//Add transient errors to problem report
    	if (r != null && modelUnit != null) {
    		//Assuming this is problem report came from ProblemReport.createProblemReport(ModelUnit, Problem)
    		getEditor().getBindingErrorManager().addTransientErrorsToProblemReport((ProblemReport) r, modelUnit.getQualName());
    	}
    	return r;
    }
    

    /**
     * Returns null for guids that do not resolve, so the caller has no text to show.
     */
    public String getHoverText(String targetGuid) {
    	ModelObject relevantObject = get(targetGuid);
    	if (relevantObject != null) {
    		return relevantObject.getHoverText();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Lazily creates the shared contributions, lays out the named groups, then points the
     * contributions at the guid provider before filling the menu.
     */
    public void fillContextMenu(IMenuManager manager, final IModelContext modelContext
    		, final IActionTargetGuidProvider guidProvider) {
    	if (popupMenuContributions == null) {
    		popupMenuContributions = new PopupMenuContributions(getEditor());
    	}

        // Each group id is added as a marker and a separator in this fixed order, so contributed
        // items can be placed by group id and appear in this sequence.
        manager.add(new GroupMarker("group.edit")); //$NON-NLS-1$
        manager.add(new Separator("group.edit")); //$NON-NLS-1$

        manager.add(new GroupMarker("settings")); //$NON-NLS-1$
        manager.add(new Separator("settings")); //$NON-NLS-1$

        manager.add(new GroupMarker("XGCONF_WORKSPACE")); //$NON-NLS-1$
        manager.add(new Separator("XGCONF_WORKSPACE")); //$NON-NLS-1$

        manager.add(new GroupMarker("additions")); //$NON-NLS-1$
        manager.add(new Separator("additions")); //$NON-NLS-1$

        manager.add(new GroupMarker("group.rest")); //$NON-NLS-1$
        manager.add(new Separator("group.rest")); //$NON-NLS-1$
		popupMenuContributions.setTargetProvider(new IActionTargetProvider() {

			/**
			 * @see org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider#getTargets()
			 */
			public ModelObject[] getTargets() {
				// The guid is read when an action asks for targets, not when the menu is built.
				// modelContext must be a ModelContext, or the cast fails. A null guid yields a
				// one-element array holding null.
				String targetGuid = guidProvider.getTargetGuid();
		    	return new ModelObject[] {
		    		targetGuid == null ? null : ((ModelContext) modelContext).get(targetGuid)
		    	};
			}
			
		}, false);
		
    	popupMenuContributions.setHelpTargetProvider(new IActionTargetProvider() {

			/**
			 * @see org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider#getTargets()
			 */
			public ModelObject[] getTargets() {
				// Works like the target provider above, but resolves the help target guid.
				String targetGuid = guidProvider.getHelpTargetGuid();
		    	return new ModelObject[] {
		    		targetGuid == null ? null : ((ModelContext) modelContext).get(targetGuid)
		    	};
			}
    		
    	});
    	popupMenuContributions.fillContextMenu(manager);
    }

    public IModelBindingContext createBindingContext() {
        return new ModelBindingContext(this);
        
    }

    /**
     * First tries prototype resolved against relativeTo. If that gives nothing, or a file that
     * does not exist, the path of relativeTo is searched in the model database environment. The
     * result may be null or a file that does not exist.
     */
    public File findFile(File prototype, File relativeTo) {
    	File relativeFile = RelativeToFileLocator.getAbsoluteFile(relativeTo, prototype);
    	if (relativeFile == null || !relativeFile.exists()) {
    		String proto = relativeTo.getPath();
	    	//explicitly relative paths are not searched in the environment
	    	if (!proto.startsWith("./") && !proto.startsWith(".\\")) { //$NON-NLS-1$ //$NON-NLS-2$
		    	String s = model.getModelDB().getEnv().search(proto);
		    	if (s != null) {
		    		relativeFile = new File(s);
		    	}
	    	}
    	}
    	return relativeFile;
	}

    @Override
	public IModelContext createDetailsModelContext(IModelString relativeBindings) {
		// The child gets a binding built relative to this context's expression and shares this
		// context's popup contributions.
		ModelContext modelContext = new ModelContext(this.pce, createRelativeContextBindingExpression(relativeBindings));
		modelContext.popupMenuContributions = this.popupMenuContributions;
		return modelContext;
	}
    
	public IHandler getActionCommand(final String actionName) {
		// Only "validate" maps to the refresh handler; any other name becomes a ModelAction,
		// looked up in the popup contributions each time it is run or queried.
		if (actionName.compareTo("validate") == 0) { //$NON-NLS-1$
			return new ValidateAction();
		}
		return new ModelAction(actionName);
	}

	/**
	 * Returns a single-element array whose element is null when the current name does not resolve.
	 */
	public ModelObject[] getTargets() {
		return new ModelObject[] { get(getCurrentName()) };
	}

	/**
	 * Returns false unless the current object resolves, an editor exists and its config script
	 * file is present; after that, the script decides whether the object is editable.
	 */
	public boolean isWritable() {
		ModelObject modelObject = get(getCurrentName());
		if (modelObject != null && pce != null) {
			ConfigScriptFile configScriptFile = pce.getConfigScriptFile();
			if (configScriptFile == null) {
				return false;
			}
			return configScriptFile.isEditable(modelObject);
		}
		return false;
	}

	/**
	 * Only AbstractModelListener binds can veto writing; other binds, and null, default to
	 * writable.
	 */
	public boolean isWritable(IBind bind) {
		if (bind != null && bind instanceof AbstractModelListener) {
			return ((AbstractModelListener) bind).isWritable();
		}
		return true;
	}
	
	/**
	 * Inherits the validation listener wiring, but runs and enables a named popup action instead
	 * of refreshing the model.
	 */
	private class ModelAction extends ValidateAction implements IHandler {
		private String actionIdentifier = null;
		
		protected ModelAction(String actionName) {
			super();
			this.actionIdentifier = actionName;
		}
		
		/**
		 * Points the contributions at the outer context so the action targets the current object,
		 * then fetches the action by name; execute and isEnabled treat a null result as nothing to
		 * do.
		 */
		private AbstractModelObjectAction getAction() {
			getModelObject();
			if (popupMenuContributions == null)
				popupMenuContributions = new PopupMenuContributions(getEditor());
			popupMenuContributions.setTargetProvider(ModelContext.this);
			AbstractModelObjectAction action = popupMenuContributions.getAction(this.actionIdentifier);
			return action;
		}
		
		public Object execute(ExecutionEvent args0) throws ExecutionException {
			AbstractModelObjectAction action = getAction();
			if (action != null) {
				action.run();
			}
			return null;
		}

		public boolean isEnabled() {
			AbstractModelObjectAction action = getAction();
			if (action != null) {
				// Enabled only when the action is both applicable to its target and enabled
				// itself.
				if (action.isApplicable() && action.isEnabled()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
     * Validation handler.
     *
     */
    private class ValidateAction extends AbstractModelListener implements IHandler {

    	/**
    	 * Registers as a model listener on the outer context's current name.
    	 */
    	protected ValidateAction() {
    		super(ModelContext.this, ModelContext.this.getCurrentName());
    	}

        /**
         * This is the actual execution method
         * which refreshes the model 
         * @param event
         * @return null
         */
        public Object execute(ExecutionEvent event) throws ExecutionException {
        	pce.refreshConfigModel(true, false, pce);
        	return null; 
        }

		public boolean isEnabled() {
			// Disabled while the model is validating.
			return !model.isValidating();
		}

		public boolean isHandled() {
			return false;
		}

		public void addHandlerListener(IHandlerListener handlerListener) {
			// Only IModelChangedListener handler listeners are tracked; each is registered on both
			// the outer context and this listener, so either one can update it.
			if (handlerListener instanceof IModelChangedListener) {
				ModelContext.this.addChangeListener((IModelChangedListener) handlerListener);
				addChangeListener((IModelChangedListener) handlerListener);
			}
		}

		public void removeHandlerListener(IHandlerListener handlerListener) {
			if (handlerListener instanceof IModelChangedListener) {
				ModelContext.this.removeChangeListener((IModelChangedListener) handlerListener);
				removeChangeListener((IModelChangedListener) handlerListener);
			}
		}
    	
		/**
		 * Moves the validation registration from the old manager to the new one, so this handler
		 * is among those refreshed at VALIDATE_START; passing null just unregisters it.
		 */
		@Override
		public void setModelListenerManager(ModelListenerManager listenerManager) {
			if (super.listenerManager != null) {
				super.listenerManager.removeValidationListener(this);
			}
			super.setModelListenerManager(listenerManager);
			if (listenerManager != null) {
				listenerManager.addValidationListener(this);
			}
		}
    }

	/**
	 * Get the binding for the active instance.
	 * 
	 * @return active instance binding.
	 */
	public IModelString getActiveInstanceBinding() {
		// Created on first use; after that, the same binding object is returned for the life of
		// the context.
		if (activeInstance == null) {
			activeInstance = new StringVariable();
		}
		return activeInstance;
	}

	/**
	 * Set the active Instance by name.
	 * 
	 * @param name name for newly active instance.
	 */
	public void setActiveInstanceByName(String name) {
		// Goes through the getter so the binding exists before its value is set.
		getActiveInstanceBinding().setString(name);
	}

}
