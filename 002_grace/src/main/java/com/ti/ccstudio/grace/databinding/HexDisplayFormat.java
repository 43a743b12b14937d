/*
 * Format named "Hex", described as "Display in Hex format".
 */
package com.ti.ccstudio.grace.databinding;

public class HexDisplayFormat extends AbstractDataFormat {
	@Override
	public String getName() {
		return "Hex";
	}
}
