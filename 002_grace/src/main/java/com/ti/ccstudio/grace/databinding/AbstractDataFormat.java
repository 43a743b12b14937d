/*
 * Derives the description from the format name; for example, Hex gives "Display in Hex format".
 */
package com.ti.ccstudio.grace.databinding;

public abstract class AbstractDataFormat implements IDataFormat {

	@Override
	public String getDescription() {
		return new StringBuilder()
			.append("Display in ")
			.append(getName())
			.append(" format")
			.toString();
	}

}
