/*
 * Holds the active format and finds a format by exact name in the subclass's getDataFormats array,
 * returning the first match or null; a null name throws.
 */
package com.ti.ccstudio.grace.databinding;

public abstract class AbstractDataFormatter implements IDataFormatter {
	private IDataFormat activeFormat;

	protected AbstractDataFormatter() {
    }

	public IDataFormat getFormat() {
		return activeFormat;
	}

	public void setFormat(IDataFormat format) {
		activeFormat = format;
	}

	public IDataFormat findFormat(String name) {
		for (IDataFormat format : getDataFormats()) {
			if (format.getName().compareTo(name) == 0) {
				return format;
			}
		}

		return null;
	}
}
