package com.ti.ccstudio.grace.ui.widgets;

/**
 * An object that supplies the hover text shown for it.
 */
public interface IHoverTextHandler {

	String getHoverText();
}
