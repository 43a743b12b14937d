/*
 * Supplies the GUIDs that an action and its help request are aimed at.
 */
package com.ti.ccstudio.grace.adapters;

public interface IActionTargetGuidProvider {
	String getTargetGuid();
	String getHelpTargetGuid();
}
