package org.eclipse.rtsc.xdctools.model.elements;

/**
 * One problem a validation of the configuration reported: its severity (as a marker's: 2 error, 1
 * warning, 0 info), message, script file and line, and the object it is about — the id of the
 * module or instance (aggregate id) and the path of the property below it (selector).
 */
public class Problem {

	public static final int SEVERITY_INFO = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_ERROR = 2;

	private static int nextId = 0;

	private final int id;
	private final int severity;
	private final String message;
	private final String file;
	private final int line;
	private final String aggregateId;
	private final String selector;

	public Problem(int severity, String message, String file, int line, String aggregateId,
			String selector) {
		synchronized (Problem.class) {
			this.id = nextId++;
		}
		this.severity = severity;
		this.message = message;
		this.file = file;
		this.line = line;
		this.aggregateId = aggregateId;
		this.selector = selector;
	}

	public String getId() {
		return Integer.toString(id);
	}

	public int getSeverity() {
		return severity;
	}

	/** "error", "warning" or "info". */
	public String getType() {
		return severity == SEVERITY_ERROR ? "error" : severity == SEVERITY_WARNING ? "warning" : "info";
	}

	public String getImageKey() {
		return severity == SEVERITY_ERROR ? "image.task_error"
				: severity == SEVERITY_WARNING ? "image.task_warn" : "image.task_info";
	}

	public String getMessage() {
		return message;
	}

	public String getFile() {
		return file;
	}

	/** 1-based line in the file, or -1. */
	public int getLine() {
		return line;
	}

	/** Id of the module or instance the problem is about, or null. */
	public String getAggregateId() {
		return aggregateId;
	}

	/** The module or instance id the problem is about. */
	public String getModId() {
		return aggregateId;
	}

	/** Path of the property below the aggregate, or null. */
	public String getSelector() {
		return selector;
	}

	/** The id of the object the problem is about: aggregate id, then "." and the selector. */
	public String getObjectId() {
		if (aggregateId == null) {
			return null;
		}
		return (selector == null || selector.length() == 0) ? aggregateId : aggregateId + "." + selector;
	}

	@Override
	public String toString() {
		return getType() + ": " + message + (file == null ? "" : " (" + file + ":" + line + ")");
	}
}
