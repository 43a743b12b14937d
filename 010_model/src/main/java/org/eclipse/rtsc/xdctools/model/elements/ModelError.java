package org.eclipse.rtsc.xdctools.model.elements;

/**
 * A node in place of an object that could not be built: its hover text is the error.
 */
public class ModelError extends ModelObject {

	private final Object error;

	public ModelError(ModelObjectFactory factory, String name, Object error, ModelObject parent) {
		super(factory, name);
		this.error = error;
		setParent(parent);
		setDisplayParent(parent);
		imageKey = "image.task_error";
		setHoverText(getErrorText());
	}

	public Object getError() {
		return error;
	}

	public String getErrorText() {
		if (error instanceof Throwable) {
			String msg = ((Throwable) error).getMessage();
			return (msg == null) ? error.toString() : msg;
		}
		return String.valueOf(error);
	}
}
