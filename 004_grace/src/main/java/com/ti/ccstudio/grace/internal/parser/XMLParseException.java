package com.ti.ccstudio.grace.internal.parser;

/**
 * A problem found while reading a page description: the message (plain text or
 * form text starting with "&lt;form&gt;") and, when known, where it was found.
 */
public class XMLParseException extends Exception {

	private static final long serialVersionUID = 1L;

	private int lineNumber = -1;

	private int columnNumber = -1;

	public XMLParseException(String message) {
		super(message);
	}

	public XMLParseException(String message, int lineNumber, int columnNumber) {
		super(message);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	/** @return the line of the problem, or a negative number when unknown */
	public int getLineNumber() {
		return lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	/** Records where the problem was found, unless that is already known. */
	void setLocation(int line, int column) {
		if (lineNumber < 0) {
			lineNumber = line;
			columnNumber = column;
		}
	}
}
