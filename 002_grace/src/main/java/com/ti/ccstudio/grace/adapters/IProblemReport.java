/*
 * Error and warning flags plus a message for one model element.
 */
package com.ti.ccstudio.grace.adapters;

public interface IProblemReport {
	boolean hasErrors();
	boolean hasWarnings();
	String getMessage();
}
