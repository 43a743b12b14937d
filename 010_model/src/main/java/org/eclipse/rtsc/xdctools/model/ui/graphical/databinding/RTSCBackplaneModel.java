/*
 * Creates bindings from backplane keys over an RTSC model context. Keys starting with "$" get
 * special bindings: the validation flag, the link action, the page title, the home page or editor
 * actions. Other keys wrap a model object in ModelBindingAdapter, which caches the value, writes
 * widget changes to the model on the display thread and sends model changes back through the
 * backplane realm. A rejected write becomes a TransientError in the editor's BindingErrorManager.
 * The error keeps the value the user wanted and retries it later, and a new adapter for the same
 * key takes over an existing error. init sets the context and error manager that binding creation
 * depends on.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindAction;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.adapters.ModelContextRegistry;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.CCSConfigEditorRegistry;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelListenerManager;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BackplaneBinding.IModelObject;
import org.eclipse.swt.widgets.Display;

public class RTSCBackplaneModel extends AbstractBindFactory {
    /**
     * Shared by every top-level model binding this factory creates.
     */
    private ModelListenerManager listenerManager = new ModelListenerManager();
    private ModelContext context;
    
    public void setContext(ModelContext context) {
    	this.context = context;
    }
    
    /**
     * Sentinel, compared by identity, marking an adapter whose value has not yet been read from
     * the model.
     */
    static Object uninitialized = new Object();

	private BindingErrorManager bindingErrorManager = null;

    protected IBind createNewBind(String key) {
    	// Without a context, every key, "$" keys included, yields no binding.
    	if (context == null) return null;
    	
        // A "$" key that matches no branch, such as "$foo", falls through and is bound as a model
        // key unchanged.
        if (key.startsWith("$")) {
            if (key.compareTo("$validating") == 0) {
                return new ValidatingBindingAdapter();
            }
            else if (key.compareTo("$openLink") == 0) {
                return new OpenLinkActionBinding(this);
            }
            else if (key.compareTo("$pageTitle") == 0) {
                return new PageTitleBinding(this, getBackplane().getURL());
            }
            else if (key.compareTo("$homePage") == 0) {
                return new HomePageBinding(this, getBackplane().getURL());
            }
            else if (key.startsWith("$editor.")) {
            	// For example, "$editor.refresh" becomes "refresh" and gets the refresh action.
            	// Any other name is looked up in the editor binding registry for this backplane
            	// URL.
            	key = key.substring("$editor.".length());
                if( key.compareTo("refresh") == 0 ) {
                    return new ValidatingActionAdapter(context.getEditor());
                }
                else {
                	return AbstractEditorBinding.registry.getBinding(getBackplane().getURL(), key);
                }
            }
        }
        // The listener manager is set before wrapping, so the adapter's change listening goes
        // through it.
        IModelObject binding = BackplaneBinding.factory.bind(context, key);
        binding.setModelListenerManager(listenerManager);
        return new ModelBindingAdapter(binding);
    }
    
    /**
     * fCachedValue holds the last known value or the sentinel. preventUpdate suppresses the echo
     * of the adapter's own writes, and bindings caches child adapters by key.
     */
    private class ModelBindingAdapter extends AbstractBindValue 
            implements IModelChangedListener, IDisposable, IBindProvider, IBindAction {
    	
    	TransientError transientError = null;
        IModelObject binding;
        private boolean preventUpdate = false;
    	private HashMap<String, ModelBindingAdapter> bindings;
        
    	
        /**
         * If the error manager holds a TransientError for this key, the adapter adopts it: the
         * cache shows the rejected value, and setActiveBinding links the error and the adapter
         * both ways and shows its message.
         */
        ModelBindingAdapter(IModelObject binding) {
        	super(RTSCBackplaneModel.this, uninitialized);
            this.binding = binding;
            
            /* check for transient errors */
            BindingErrorManager.ITransientError e = bindingErrorManager.findTransientError( binding.getKey() );
            if( e != null && e instanceof TransientError) {
            	this.transientError = (TransientError)e;
            	this.fCachedValue = transientError.desiredValue;
            	transientError.setActiveBinding(this);
            }
        }

        @Override
        public Class<?> getType() {
        	// Loads the value first so the base type reflects what the model actually holds.
        	getValue();
        	return super.getType();
        }

        public Object getValue() {
            // The outer test avoids a blocking syncExec once the value is loaded. The inner test
            // repeats it because a queued runnable may have loaded the value meanwhile.
            if( fCachedValue == uninitialized ) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if( binding != null ) {
                        	if( fCachedValue == uninitialized ) {
                        		fCachedValue = binding.getValue();
                        	}
                        }
                    }});
            }
            return fCachedValue;
        }
        
       @Override
        protected void onValueChanged(final Object oldValue, final Object newValue) {
        	// Clears the previous status so an old error is not shown against the new value.
        	if( getStatus() != null ) {
        		setStatus(null);
        	}

        	Display.getDefault().asyncExec(new Runnable() {
        		public void run() {
        			try { 
        				if( binding != null ) {
        					// The flag keeps change notifications raised by setValue from
        					// overwriting the cache. The explicit update after resetting it then
        					// picks up the final model value.
        					preventUpdate = true;
        					binding.setValue(newValue);
        					removeTransientError();
        					preventUpdate = false;
        					updateWidgetFromObjectModel();
        				}
        			}
        			catch (Exception ex) {
        				// On a rejected write, the error records the value the user wanted, the
        				// model's current value as the reverted value, and the message. The cache
        				// keeps the wanted value so the widget keeps showing what was entered.
        				addTransientError(newValue, binding.getValue(), ex.getLocalizedMessage());
        				fCachedValue = newValue; /*restore desired value */
        			}
        			finally {
        				preventUpdate = false;
        			}
        		}
        	});
        	// The base notification runs at once, before the queued write reaches the model.
        	super.onValueChanged(oldValue, newValue);
        }

        private void addTransientError(Object desiredValue, Object value,
				String errorMessage) {
        	// Keeps at most one error per adapter by removing the old one from the manager first.
        	removeTransientError();
        	transientError = new TransientError(desiredValue, value, errorMessage);
        	transientError.setActiveBinding(this);
        	bindingErrorManager.addTransientError(transientError);
		}

		private void removeTransientError() {
			if( transientError != null ) {
				bindingErrorManager.removeTransientError(transientError);
				transientError = null;
			}
		}
 
       @Override
        protected void onFirstChangeListenerAdded() {
            try {
                super.onFirstChangeListenerAdded();
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if( binding != null ) {
                            binding.addChangeListener(ModelBindingAdapter.this);
                            updateWidgetFromObjectModel();
                        }
                    }});
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onLastChangedListenerRemoved() {
            super.onLastChangedListenerRemoved();
            // syncExec makes sure the model listener is removed before this method returns.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    if( binding != null ) {
                        binding.removeChangeListener(ModelBindingAdapter.this);
                    }
                }});
        }
        
        public void updateWidgetFromObjectModel() {
            if( binding != null && !preventUpdate) {
            	Object value, desiredValue;
            	/* in case there is an opened transient error, then use the reverted value for
            	 * comparison - as the cached value holds the desired value.
            	 */
            	desiredValue = transientError == null ? fCachedValue : transientError.revertedValue;
                value = binding.getValue();
                // Tests identity first and then equals. A null baseline against a non-null model
                // value counts as a change.
                if (desiredValue != value && (desiredValue == null || !desiredValue.equals(value))) {
                    fCachedValue = value;
                    removeTransientError();
                    RTSCBackplaneModel.this.getBackplane().getRealm().asyncExec(new Runnable() {
                        public void run() {
                            notifyChangedListeners();
                        } 
                    });
                }
                else if( transientError != null && transientError.hasTransientErrorChanged() &&
                		transientError.getErrorMessage() == null) {
                	removeTransientError();
                }
            }
        }

        /**
         * The status is set on the backplane realm. A null message clears it.
         */
        private void setErrorMessage(final String errMsg) {
            RTSCBackplaneModel.this.getBackplane().getRealm().asyncExec(new Runnable() {
                public void run() {
                    IStatus status;
                    if( errMsg == null ) {
                        status = null; 
                    }
                    else {
                        status = AbstractStatus.createErrorStatus(errMsg);
                    }
                    setStatus(status);
                }});
        }

        /**
         * An adapter holding an error only detaches from it and leaves its model binding alone.
         * The error disposes that binding later, once no adapter owns it.
         */
        public void dispose() {
        	if( transientError != null ) {
        		/* TODO - do we delete transient errors on dispose? */
        		transientError.setActiveBinding(null);
        		transientError = null;
        	}
        	else if (binding != null) {
                final IModelObject bindingToDispose = binding;
                binding = null;
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        bindingToDispose.dispose();

                    }});
                
        	}
            if( bindings != null ) {
                // The field is cleared before queuing, so a later getBinding builds a new map
                // instead of reusing adapters that are being disposed.
                final HashMap bindingsToDispose = bindings;
                bindings = null;
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        for (Iterator iterator = bindingsToDispose.values().iterator(); iterator.hasNext();) {
                            ModelBindingAdapter adapter = (ModelBindingAdapter) iterator.next();
                            adapter.dispose();
                        }

                    }});
            }
        }

        /**
         * Child adapters are created on first request and cached per key. The method returns null
         * if the model object cannot create the key, or if the adapter is disposed and the key is
         * not cached.
         */
        public IBind getBinding(String key) {
            ModelBindingAdapter adapter = null;
            if( bindings != null ) {
                adapter = bindings.get(key);
            }
            if (adapter == null && binding != null ) {
                IModelObject object = binding.createBinding(key);
                if (object != null) {
                    if( bindings == null ) {
                        bindings = new HashMap<String, ModelBindingAdapter>();
                    }
                    adapter = new ModelBindingAdapter(object);
                    bindings.put(key, adapter);
                }
            }
            return adapter;
        }

        @Override
        public String toString() {
            return binding != null ? binding.toString() : super.toString();
        }

		/**
		 * The callback always gets a null status. It runs in the finally block even if doAction
		 * throws, and immediately when the adapter is already disposed.
		 */
		public void run(Object parameter, final IFinishedWithResult callback) {
			if( binding != null ) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							if( binding != null ) {
								binding.doAction();
							}
						}
						finally {
							callback.done(null, null);
						}
					}
				});
			}
			else {
				callback.done(null, null);
			}
		}
    }
    
    /**
     * A rejected write kept alive across adapters. modelBinding is taken from whichever adapter is
     * active.
     */
    private static class TransientError implements BindingErrorManager.ITransientError {
    	private IModelObject modelBinding;
    	private  Object desiredValue;
    	private Object revertedValue;
    	private String errorMessage;
    	private ModelBindingAdapter activeBinding;
    	
		private TransientError(  Object desiredValue, Object revertedValue, String errorMessage) {
			this.desiredValue = desiredValue;
			this.revertedValue = revertedValue;
			this.errorMessage = errorMessage;
		}

		/**
		 * With its error link cleared, the adapter's update compares the cached wanted value
		 * against the model, so the widget falls back to the model's value.
		 */
		public void revertError() {
			if (activeBinding != null ) {
				activeBinding.transientError = null;
				activeBinding.updateWidgetFromObjectModel();
			}
		}

		
		/* determine if the model has been changed. If not, the error message may need to be updated */
		public boolean hasTransientErrorChanged() {
			// The wanted value is written again only if the model still holds the reverted value.
			// A model that moved elsewhere is also reported as changed, with the message cleared.
			// A missing or stale model binding reports false.
			boolean changed = false;
			if( modelBinding != null && !modelBinding.isStale()) {
				try {
					Object value = modelBinding.getValue();
					if( value == revertedValue || (value!= null && value.equals(revertedValue)) ) {
						// Suppresses the adapter's reaction to its own retry write.
						if (activeBinding != null) activeBinding.preventUpdate = true;
						modelBinding.setValue(desiredValue);
					}
					errorMessage = null;
					changed = true;
					if( activeBinding != null) {
						activeBinding.setErrorMessage(errorMessage);
					}
				}
				catch (Exception ex) {
					String newErrMsg = ex.getLocalizedMessage();
					// A null-safe message comparison. A repeated failure with the same message
					// counts as unchanged, so the status is not set again.
					if (newErrMsg == null ? errorMessage == null : newErrMsg.equals(errorMessage)) {
						changed = false;
					}
					else {
						errorMessage = newErrMsg;
						changed = true;
						if( activeBinding != null ) {
							activeBinding.setErrorMessage(errorMessage);
						}
					}
				}
				finally {
					if (activeBinding != null) activeBinding.preventUpdate = false;
				}
			}
			return changed;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		void setActiveBinding(ModelBindingAdapter activeBinding) {
			// Clears the previous adapter's status when the error moves to a different adapter.
			if (this.activeBinding != null && this.activeBinding != activeBinding ) {
				this.activeBinding.setErrorMessage(null);
			}
			this.activeBinding = activeBinding;
			if( this.activeBinding != null ) {
				// Links both ways and pushes the current message as the new adapter's status.
				this.modelBinding = this.activeBinding.binding;
				this.activeBinding.transientError = this;
				this.activeBinding.setErrorMessage(errorMessage);
			}
		}

		public void dispose() {
			// The model binding is disposed here only if no adapter owns it.
			if( modelBinding != null && activeBinding == null ) {
				modelBinding.dispose();
			}
			modelBinding = null;
			setActiveBinding(null);
		}

		public String getKey() {
			// Reports an empty key once the model binding is gone.
			return modelBinding != null ? modelBinding.getKey() : "";
		}

		public ModelObject getModuleUnit() {
			return modelBinding != null ? modelBinding.getModelUnit() : null;
		}		
    }

	/**
	 * A read-only Boolean that mirrors the model's isValidating flag and notifies its listeners on
	 * VALIDATE_START and VALIDATE_END. Writes are ignored and reported as done with a null status.
	 */
	private class ValidatingBindingAdapter extends AbstractBindValue implements
			IPropertyChangeListener {
        public ValidatingBindingAdapter() {
			super(RTSCBackplaneModel.this);
			fCachedValue = new Boolean(false);
		}

		@Override
		public Class<?> getType() {
			return Boolean.class;
		}

		public void propertyChange(PropertyChangeEvent event) {
            if( event.getProperty().equals("VALIDATE_END") || event.getProperty().equals("VALIDATE_START")) {
            	RTSCBackplaneModel.this.getBackplane().getRealm().asyncExec(new Runnable(){
            		public void run() {
            			notifyChangedListeners();
            		}});
            }
        }

		public Object getValue() {
			boolean validating = context.getModel().isValidating();
			// A new Boolean is made only when the flag flips, so repeated reads of an unchanged
			// flag return the same object.
			if( ((Boolean)fCachedValue).booleanValue() != validating ) {
				fCachedValue = new Boolean(validating);
			}
			return fCachedValue;
		}

		public boolean isReadOnly() {
			return true;
		}

		@Override
		public void setValue(Object value, IFinished callback) {
			callback.done(null);
		}

		@Override
		protected void onFirstChangeListenerAdded() {
        	Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					context.getModel().addPropertyChangeListener(ValidatingBindingAdapter.this);
				}
			});
		}

		@Override
		protected void onLastChangedListenerRemoved() {
        	Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					context.getModel().removePropertyChangeListener(ValidatingBindingAdapter.this);
				}
			});
		}
    }

    /**
     * Reports true while the model is not validating. Running it starts a configuration refresh.
     */
    private class ValidatingActionAdapter extends ValidatingBindingAdapter implements IBindAction {
		private ProgramConfigurationEditor pce;

		public ValidatingActionAdapter(ProgramConfigurationEditor pce) {
			// The implicit super() call starts the cached value at false before getValue inverts
			// the flag.
			this.pce = pce;
		}
    	
		@Override
		public Object getValue() {
			boolean validating = ! (context.getModel().isValidating());
			if( ((Boolean)fCachedValue).booleanValue() != validating ) {
				fCachedValue = new Boolean(validating);
			}
			return fCachedValue;
		}

		public void run(Object parameter, IFinishedWithResult callback) {
            Display.getDefault().asyncExec(new Runnable() {
				public void run() {
        			pce.refreshConfigModel(true, false, pce);
				}
			});
			// The callback is called before the queued refresh has run.
			callback.done(null, null);
		}
    }
    
	@Override
	public void init(IBackplane bp, String arg) {
		String url = bp.getURL();
		context = CCSConfigEditorRegistry.getInstance().createModelContext(url);
		if (context == null) {
			IModelContext lastContext = ModelContextRegistry.getInstance().getLastContext();
			context = lastContext != null && lastContext instanceof ModelContext ? (ModelContext)lastContext : null;
		}
		if (context != null) {
			bindingErrorManager = context.getEditor().getBindingErrorManager();
		}
		super.init(bp, arg);
	}
    
    
    @Override
    public void dispose() {
    	// With the context cleared, any later createNewBind call returns null.
    	context = null;
    	super.dispose();
    }
}
