/*
 * One unit of work for a ServerReader: the client that receives results, the module and tab names,
 * and flags for module listing, cache clearing or shutdown. The nested subclasses fix the flags
 * for each kind, with empty names and a null client where these are unused.
 */
package com.ti.dvt.server4.servers;

public class ServerRequest {
	IServerReader.IServerClient client = null;
	String moduleName = "";
	String tabName = "";
	boolean listModules = false;
	boolean clearCache = false;
	boolean shutDown = false;
	
	public ServerRequest(IServerReader.IServerClient client, String moduleName, String tabName, boolean listModules, boolean clearCache, boolean shutDown) {
		this.client = client;
		this.moduleName = moduleName;
		this.tabName = tabName;
		this.listModules = listModules;
		this.clearCache = clearCache;
		this.shutDown = shutDown;
	}
	
	public String print() {
		// Checks the flags in the order list, clear, shutdown; with none set, it names the module
		// and tab, e.g. "Retrieve Task Basic".
		if (this.listModules) return "List Modules";
		if (this.clearCache) return "Clear Cache";
		if (this.shutDown) return "Shutdown";
		return "Retrieve " + this.moduleName + " " + this.tabName;
	}
	
	public static class ModuleRequest extends ServerRequest {
		public ModuleRequest(IServerReader.IServerClient client, String moduleName, String tabName) {
			super(client, moduleName, tabName, false, false, false);
		}
	}
	
	public static class ModuleListRequest extends ServerRequest {
		public ModuleListRequest(IServerReader.IServerClient client) {
			super(client, "", "", true, false, false);
		}
	}
	
	public static class ClearCacheRequest extends ServerRequest {
		public ClearCacheRequest() {
			super(null, "", "", false, true, false);
		}
	}
	
	public static class ShutDownRequest extends ServerRequest {
		public ShutDownRequest() {
			super(null, "", "", false, false, true);
		}
	}
}
