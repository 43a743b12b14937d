package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.List;

/**
 * Type attributes whose values are chosen from a list (combo box): the list, the index of a value
 * in it, and a refresh that makes the list be built again.
 */
public interface IValueList {

	public void refreshValueStringArray();

	public List<String> getValueStringArray();

	public int getValueIndex(String value);
}
