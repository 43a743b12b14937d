package org.eclipse.rtsc.xdctools.model.elements;

/**
 * Thrown by a change listener that has been disposed, so that the notifier drops it.
 */
public class DisposedListenerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DisposedListenerException() {
		super();
	}

	public DisposedListenerException(String message) {
		super(message);
	}
}
