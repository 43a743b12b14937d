package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ProblemReport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Validation of input from a GUI results in errors. These errors are called
 * transient because they will occur while the user is entering a value but they
 * disappear when the user completes entering a 'valid' value.
 *
 * The Binding Error Manager keeps track of these errors, polls them for
 * changes while any exist, notifies registered listeners when the set of
 * errors changes, and can warn the user before the errors are discarded.
 */
public class BindingErrorManager {

  private ArrayList<ITransientError> transientErrors;
  private ArrayList<IChangedListener> changedListeners;
  private PollingErrorManagerJob pollingJob = null;

  private static long POLLING_ERROR_MANAGER_TIMEOUT_MS = 1500;

  private class PollingErrorManagerJob extends Job {

    private boolean enabled = false;

    public PollingErrorManagerJob() {
      super("updating transient errors");
      setPriority(Job.SHORT);
      setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      if (monitor.isCanceled()) {
        return Status.CANCEL_STATUS;
      }
      if (enabled) {
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            try {
              checkAllTransientErrorsForChanges();
            } finally {
              if(hasTransientErrors()) {
                // We need to keep polling while there are errors.
                PollingErrorManagerJob.this.schedule(POLLING_ERROR_MANAGER_TIMEOUT_MS);
              }
            }
          }
        });
      }
      return Status.OK_STATUS;
    }

    void start() {
      enabled = true;
      schedule(POLLING_ERROR_MANAGER_TIMEOUT_MS);
    }

    void stop() {
      cancel();
      enabled = false;
    }
  }

  private boolean checkAllTransientErrorsForChanges() {
    boolean change = false;
    if (this.transientErrors != null) {

      int i = this.transientErrors.size();
      while (i-- > 0) {
        ITransientError error = this.transientErrors.get(i);
        if (error.hasTransientErrorChanged()) {
          if (error.getErrorMessage() == null) {
            transientErrors.remove(error);
            error.dispose();
          }
          change = true;
        }
      }
    }
    if (change) {
      notifyChangedListeners();
    }
    return change;
  }

  private boolean hasTransientErrors() {
    if(this.transientErrors != null && this.transientErrors.size() > 0) return true;
    else return false;
  }

  void addTransientError(ITransientError error) {
    if(this.transientErrors == null)
      this.transientErrors = new ArrayList<ITransientError>(5);
    this.transientErrors.add(error);
    // If this is our first transient error, we need to start our polling
    // JOB for hasChanged events.
    if (this.transientErrors.size() == 1) {
      if (this.pollingJob == null) {
        this.pollingJob = new PollingErrorManagerJob();
      }
      this.pollingJob.start();
    }
    notifyChangedListeners();
  }

  private void removeAllTransientErrors() {
    while (hasTransientErrors()) {
      ITransientError error = this.transientErrors.get(0);
      this.transientErrors.remove(error);
      error.dispose();
    }
    if (this.pollingJob != null) {
      this.pollingJob.stop();
    }
    notifyChangedListeners();
  }

  void removeTransientError(ITransientError error) {
    if(hasTransientErrors()) {
      this.transientErrors.remove(error);
      error.dispose();
      // If this was our last transient error, we need to stop our polling
      // JOB for hasChanged events.
      if (this.transientErrors.size() == 0) {
        this.pollingJob.stop();
      }
      notifyChangedListeners();
    }
  }

  ITransientError findTransientError(String uuid) {
    if(hasTransientErrors()) {
      int i = this.transientErrors.size();
      while(i-- > 0) {
        ITransientError error = this.transientErrors.get(i);
        if(error.getKey().compareTo(uuid) == 0)
          return error;
      }
    }
    return null;
  }

  public void addTransientErrorsToProblemReport(ProblemReport report, String keyLookup) {
    if(hasTransientErrors()) {
      int i = this.transientErrors.size();
      while(i-- > 0) {
        ITransientError error = this.transientErrors.get(i);
        if(error.getKey().startsWith(keyLookup)) {
          report.numberofErrors += 1;
          report.toolTipErrorMsg = error.getErrorMessage();
        }
      }
    }
  }

  public int getErrorCount() {
    if(this.transientErrors != null)
      return this.transientErrors.size();
    return 0;
  }

  public String getErrorMessage(int index) {
      return this.transientErrors.get(index).getErrorMessage();
  }

  public ModelObject getModelUnit(int index) {
    return this.transientErrors.get(index).getModuleUnit();
}

  public interface IChangedListener {
    void onChanged(BindingErrorManager errorManager);
  }

  public void addChangedListener(IChangedListener listener) {
    if(this.changedListeners == null)
      this.changedListeners = new ArrayList<IChangedListener>(5);
    this.changedListeners.add(listener);
  }
  public void removeChangedListener(IChangedListener listener) {
    this.changedListeners.remove(listener);
  }
  private void notifyChangedListeners() {
    if(this.changedListeners != null) {
      for(IChangedListener listener : this.changedListeners) {
        listener.onChanged(this);
      }
    }
  }

  /**
   * Cleanup all data structures.
   */
  public void dispose() {
    if (this.pollingJob != null) {
      this.pollingJob.stop();
      this.pollingJob = null;
    }
    if(this.transientErrors != null) {
      for(ITransientError error : this.transientErrors) {
        error.dispose();
      }
      this.transientErrors.clear();
    }

    if(this.changedListeners != null) {
      this.changedListeners.clear();
    }
  }

  /**
   * Warns the user about pending input validation errors.
   *
   * @param shell the parent shell of the message box
   * @param prompt the title of the message box
   * @return true if the user cancelled the operation; if the user continued,
   *         the transient errors are discarded and false is returned
   */
  public boolean promptToCancelSaveOperation(Shell shell, String prompt) {
    boolean cancel = false;
    if (hasTransientErrors()) {
      MessageBox box = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);

      box.setText(prompt);
      String message = "Warning: the following input validation error" +
          ((this.transientErrors.size() > 1)?"s exist":" exists") +
          "\n\n";

      for(ITransientError error : this.transientErrors) {
        ModelObject unit = error.getModuleUnit();
        if(unit != null)
          message += unit.getDisplayName() + ": ";

        message += error.getErrorMessage() + "\n";
      }

      message += "\nContinuing with this operation will revert " +
          ((this.transientErrors.size() > 1)?"these entries to their":"this entry to its") +
          " last valid value" +
          ((this.transientErrors.size() > 1)?"s.":".");

      box.setMessage(message);

      cancel = (box.open() == SWT.CANCEL);
      if (!cancel) {
        removeAllTransientErrors();
      }
    }
    return cancel;
  }

  public void revertError() {
    if(hasTransientErrors()) {
      ITransientError error = this.transientErrors.get(0);
      this.transientErrors.remove(error);
      error.revertError();
      error.dispose();
      notifyChangedListeners();
    }
  }

  interface ITransientError {

    /**
     * This call is a polling call from the BindingErrorManager. The intent of
     * this call is to keep the BindingErrorManager current with the errors it
     * is tracking.
     */
    public boolean hasTransientErrorChanged(); //this is the poller

    /**
     * This call doesn't do the update, it just sends the value of the
     * error message
     */
    public String getErrorMessage(); //this just sends the error message

    public void dispose();

    public String getKey();

    public void revertError();

    public ModelObject getModuleUnit();
  }
}
