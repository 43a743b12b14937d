package com.ti.ccstudio.grace.internal.data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An input stream that reports the bytes read to a progress monitor and stops
 * when the user cancels.
 */
public class ProgressMonitorInputStream extends FilterInputStream {

	/** Thrown by a read after the user cancelled. */
	public static class CancelledByUserException extends IOException {
		private static final long serialVersionUID = 1L;

		public CancelledByUserException() {
			super("Cancelled by the user");
		}
	}

	private final IProgressMonitor monitor;

	public ProgressMonitorInputStream(InputStream in, IProgressMonitor monitor, long size, String taskName) {
		super(in);
		this.monitor = monitor;
		monitor.beginTask(taskName, (int) Math.min(size, Integer.MAX_VALUE));
	}

	private int worked(int count) throws CancelledByUserException {
		if (monitor.isCanceled()) {
			throw new CancelledByUserException();
		}
		if (count > 0) {
			monitor.worked(count);
		}
		return count;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		worked(b < 0 ? 0 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return worked(super.read(b, off, len));
	}

	@Override
	public void close() throws IOException {
		super.close();
		monitor.done();
	}
}
