/*
 * Format named "Decimal", described as "Display in Decimal format".
 */
package com.ti.ccstudio.grace.databinding;

public class DecimalDisplayFormat extends AbstractDataFormat {
	@Override
	public String getName() {
		return "Decimal";
	}
}
