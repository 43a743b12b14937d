/*
 * Evaluates to whether the file named by a string operand exists, resolving the name through the
 * binding context's file locator. The nested Factory parses the function under the name "exists"
 * with a string argument. createBinding builds a Binding that rechecks the file on each read and
 * keeps its last answer while the operand is stale. Each listener added to a Binding is also
 * registered with one shared FileExistsResourceListener. That listener wakes its listeners on the
 * display thread, either after workspace changes that add or remove a file, or on a repeating 1.5
 * second timer. It starts its change source with the first listener and shuts it down and discards
 * itself with the last.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriBindingFactory;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.ModelChangeListeners;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Returns true if the file specified in the string parameter exists.
 */
public class FileExistsOperator 
	extends AbstractFunctionOperator<IModelBoolean, IUriBoolean, IModelString, IUriString> 
	implements IUriBoolean 
{
    /** Polling file exists timeout is every 1.5 seconds */
    static long POLLING_FILE_EXISTS_TIMEOUT_MS = 1500; 

	/**
	 * Function name used both by the Factory and by the one-argument constructor, so operators
	 * built either way report the same name.
	 */
	private static final String FN = "exists";  
	/**
	 * Single shared factory for this function; it creates operators through the no-argument
	 * constructor.
	 */
	static IOperatorFactory<IModelBoolean, IUriBoolean> factory = new Factory(); 
	
	
	/**
     * Construct the Operator's factory. 
     */
	private static class Factory extends AbstractFunctionOperator.Factory<IModelBoolean, IUriBoolean, IModelString, IUriString>
	{
		Factory() {
            super(FN); 
        }

		@Override
		protected AbstractFunctionOperator<IModelBoolean, IUriBoolean, IModelString, IUriString> createOperator() {
			// Built with the no-argument constructor, which sets neither functionName nor operand
			// itself.
			return new FileExistsOperator(); 
		}

		@Override
		protected IUriBindingFactory<IUriString> getParamFactory() {
			// The single argument of the function is parsed as a string binding.
			return UriString.factory; 
		}

	}
	
	public FileExistsOperator() {
		super(); 
	}
	
	/**
	 * Builds a ready operator directly from an already parsed string operand, setting the name and
	 * operand that the Factory path does not set here.
	 */
	public FileExistsOperator(IUriString operand) {
		functionName = FN; 
		this.operand = operand; 
	}
	
	/**
	 * Each binding captures the file locator of its own context, so the same file name can resolve
	 * to different files in different contexts.
	 */
	protected UnaryOperator.Binding<IModelString> createBinding(IBindingContext ctx) {
		return new Binding(ctx.getFileLocator()); 
	}
	
	private static class Binding extends UnaryOperator.Binding<IModelString> 
		implements IModelBoolean
	{
		/**
		 * Last computed answer; it is false until the first non-stale read and is returned
		 * unchanged while the operand is stale.
		 */
		private boolean exists = false; 
		private IFileLocator fileLocator; 
		public Binding(IFileLocator fileLocator) {
			this.fileLocator = fileLocator; 
		}
	
		/**
		 * Reads the file name from the string model and checks 
		 * for its presence. Caches the response in a local
		 * variable. 
		 */
		public boolean getBoolean() {
			// While the operand is stale no file-system check is made. For example, a true answer
			// from an earlier read stays true until the operand is fresh again.
			if (!operand.isStale()) {
				String filename = operand.getString(); 
				if (filename != null) {
					// The locator may return null for a name it cannot resolve, and that case
					// counts as not existing.
					File file = fileLocator.getAbsolutePath(filename);
					exists = ((file != null) && file.exists()); 
				} else {
					exists = false; 
				}
			}
			return exists; 
		}

		public void setBoolean(boolean value) {
			// does nothing. no way to send back to the string
			// model. 
			
		}
		
		@Override
		public void addChangeListener(IModelChangedListener listener) {
			// The listener goes on this binding's own list and on the shared file-change listener,
			// so it hears both operand changes and file additions or removals.
			super.addChangeListener(listener); 
			// start listening for file changes if necessary
			FileExistsResourceListener.getInstance().addChangeListener(listener);
		}
		
		@Override
		public void removeChangeListener(IModelChangedListener listener) {
			// Also removes the listener from the shared listener, which shuts itself down once no
			// listeners remain.
			super.removeChangeListener(listener); 
			// stop listening to file changes once no one is listening
			FileExistsResourceListener.getInstance().removeChangeListener(listener);
		}
		
	}
	
	/**
	 * Process-wide notifier that tells listeners to re-read existence when files may have appeared
	 * or disappeared, by either workspace events or polling.
	 */
	static class FileExistsResourceListener extends ModelChangeListeners 
		implements IResourceChangeListener, IResourceDeltaVisitor
	{
		/**
		 * Set by visit during one delta walk; resourceChanged clears it before each walk so it
		 * reflects only the current event.
		 */
		private boolean resourceAddedOrRemoved = false;
		/**
		 * Non-null selects polling mode and null selects workspace-listener mode; the choice is
		 * made once, in the constructor.
		 */
		private PollingFileExistsJob pollingJob = null;
		
		/**
		 * Created lazily and set back to null when the last listener leaves, so the next
		 * getInstance builds a fresh instance and repeats the product check.
		 */
		private static FileExistsResourceListener _instance = null;
		
		/**
		 * Prevent construction of the class outside of singleton
		 * access (i.e. getInstance()).
		 */
		private FileExistsResourceListener() {
			// Only when the running product's id matches this value is a polling job used;
			// otherwise the workspace's resource-change events are used.
			if (Platform.getProduct().getId().equals("com.ti.grace.product")) {
				// We are running in GRACE
				// Use a Job to poll for changes. 
				pollingJob = new PollingFileExistsJob();
			}
		}
		
		/**
		 * Only ADDED or REMOVED deltas on files set the flag; content changes and folder or
		 * project additions are ignored. Once the flag is set, every node visited afterwards
		 * returns false, so its children are not walked.
		 */
		public boolean visit(IResourceDelta delta) { 
			switch(delta.getKind()) {
			case IResourceDelta.ADDED:
			case IResourceDelta.REMOVED:
				IResource resource = delta.getResource();
				if ((resource != null) && (resource instanceof IFile)) {
					resourceAddedOrRemoved = true; 
				}
				break;
			}
			if (resourceAddedOrRemoved) {
				return false; 
			} 
			return true; 
		}
		
		public void resourceChanged(IResourceChangeEvent event) {
			try {
				switch (event.getType()) {
				case IResourceChangeEvent.POST_CHANGE:
					// Clearing the flag first keeps a file change from an earlier event from
					// causing a second notification.
					resourceAddedOrRemoved = false;
					event.getDelta().accept(this);
					if (resourceAddedOrRemoved) {
						// Notification is posted to the display thread, so listeners run there
						// rather than on the thread that delivers the resource event.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								notifyChangeListeners();
							}
						});
					}
					break;
				// Only POST_CHANGE is registered for, so other event types are ignored.
				default:
					break;
				}
			} catch (Exception e) {
				// ignored
			}
		}
		
		/**
		 * Lazily creates the shared instance on first use, or again after the last listener has
		 * been removed.
		 */
		public static FileExistsResourceListener getInstance() {
			if (_instance == null) {
				_instance = new FileExistsResourceListener();
			}
			return _instance;
		}
		
		@Override
		public void removeChangeListener(IModelChangedListener listener) {
			super.removeChangeListener(listener);
			// When the last listener leaves, whichever change source was started is stopped and
			// the shared instance is dropped.
			if (listenerCount() == 0) {	
				if (pollingJob != null) {
					pollingJob.stop();
				} else {
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
				}
				_instance = null;
			}
		}
		
		@Override
		public void addChangeListener(IModelChangedListener listener) {
			// The count is checked before the listener is added, so the change source starts only
			// for the first listener.
			if (listenerCount() == 0) {
				// start listening to changes to change resources
				// and notify on changes. 
				if (pollingJob != null) {
					pollingJob.start();
				} else {
					ResourcesPlugin.getWorkspace().addResourceChangeListener(this, 
						IResourceChangeEvent.POST_CHANGE);
				}
			}
			super.addChangeListener(listener);
		}
		
		/**
		 * Timer that wakes all listeners every POLLING_FILE_EXISTS_TIMEOUT_MS while enabled.
		 */
		class PollingFileExistsJob extends Job {
		    /**
		     * Gates both notification and rescheduling; once stop clears it, a run that still
		     * executes does neither.
		     */
		    private boolean enabled = false;
		    /**
		     * Periodically notifies listeners so that file existence is re-evaluated.
		     */
		    public PollingFileExistsJob() {
		        super("checking file(s) exists"); //$NON-NLS-1$
		        // DECORATE is the lowest job priority, and a system job is not shown in the
		        // progress UI.
		        setPriority(Job.DECORATE);
		        setSystem(true);
		    }
		    
		    protected IStatus run(IProgressMonitor monitor) {
		    	if (monitor.isCanceled()) {
		    		return Status.CANCEL_STATUS;
		    	}
		    	
		        if (enabled) {
		            // The next run is scheduled in the finally block on the display thread. This
		            // makes each poll start 1.5 seconds after the previous notification finishes,
		            // even if a listener throws, so runs never overlap.
		            Display.getDefault().asyncExec(new Runnable() {
		                public void run() {
		                	try {
		                		notifyChangeListeners();
		                	} finally {
		                		PollingFileExistsJob.this.schedule(POLLING_FILE_EXISTS_TIMEOUT_MS);
		                	}
		                }
		            });
		        }
		        return Status.OK_STATUS;
		    }

		    void start() {
		        enabled = true;
		        // The first poll fires 1500 ms after start, not immediately.
		        this.schedule(POLLING_FILE_EXISTS_TIMEOUT_MS);
		    }
		    
		    void stop() {
		        // Cancelling removes a pending scheduled run; clearing enabled covers a run that
		        // is already executing.
		        this.cancel();
		        enabled = false;
		    }
		}
			
	}
}
