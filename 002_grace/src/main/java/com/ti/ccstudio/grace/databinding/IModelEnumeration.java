package com.ti.ccstudio.grace.databinding;

import java.util.ArrayList;

/**
 * Binding to an enumeration value; provides access to the current set of
 * enumerated values.
 */
public interface IModelEnumeration extends IBind {
	ArrayList<String> getEnumeratedValues();
	String getGuid(int selectedIndex);
}
