/*
 * Notified with the new activation state of its owner.
 */
package com.ti.ccstudio.grace.data;

public interface IActivationListener {
	void onActivated(boolean activated);
}
