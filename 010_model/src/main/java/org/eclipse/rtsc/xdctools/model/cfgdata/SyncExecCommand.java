package org.eclipse.rtsc.xdctools.model.cfgdata;

/**
 * A command that the configuration server answers by running a task (in its own thread) and
 * replying with the command itself.
 */
public class SyncExecCommand {

	private final Runnable runnable;

	public SyncExecCommand(Runnable runnable) {
		this.runnable = runnable;
	}

	/** Runs the task; called by the server. */
	public void run() {
		runnable.run();
	}
}
