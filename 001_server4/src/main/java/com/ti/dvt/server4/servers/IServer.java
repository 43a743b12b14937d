/*
 * Operations a ROV server offers: listing modules, fetching views, clearing caches.
 */
package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ContentNode;

public interface IServer {
	public ContentNode[] listModules();
	public ContentNode[] retrieveView(String name, String viewType);
	public void clearCache();
	}
