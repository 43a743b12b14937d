/*
 * Lists available formats, holds the active one and finds one by name.
 */
package com.ti.ccstudio.grace.databinding;

public interface IDataFormatter {
	IDataFormat[] getDataFormats();
	IDataFormat getFormat();
	void setFormat(IDataFormat format);
	IDataFormat findFormat(String name);
}
