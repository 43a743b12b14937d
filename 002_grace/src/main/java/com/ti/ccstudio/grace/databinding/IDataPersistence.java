/*
 * Receives the widget identifier for the implementing object.
 */
package com.ti.ccstudio.grace.databinding;

public interface IDataPersistence {
	void setWidgetId(String widgetId);
}
