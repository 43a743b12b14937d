/*
 * Callback that receives an element GUID and a URL when a hot link is selected.
 */
package com.ti.ccstudio.grace.adapters;

public interface HotLinkListener {
	void onHotLinkSelected(String elementGuid, String url);
}
