/*
 * Process-wide registry that maps URLs to model contexts and remembers the most recently
 * registered one. The map and the last-context fields are static, so the lazily created instance
 * only provides access to them. Registering an existing URL again replaces its entry and makes it
 * the last context.
 */
package com.ti.ccstudio.grace.adapters;

import java.util.HashMap;

public class ModelContextRegistry {
	private static ModelContextRegistry modelContextRegistry;
	
	public static ModelContextRegistry getInstance() {
		if (modelContextRegistry == null) {
			modelContextRegistry = new ModelContextRegistry();
		}
		
		return modelContextRegistry;
	}
	
	private ModelContextRegistry() {
		// this space intentionally left blank
	}

	private static HashMap<String, IModelContext> contexts;
	private static IModelContext lastContext = null;
	private static String lastUrl = null;

	public IModelContext findModelContext(String url) {
		if (contexts == null) {
			return null;
		}
		IModelContext result = contexts.get(url);
		return result;
	}
	
	public IModelContext getLastContext() {
		return lastContext;
	}
	
	public void registerModelContext(String url, IModelContext context) {
		if (contexts == null) {
			contexts = new HashMap<String, IModelContext>();
		}
		// A null url is accepted as a HashMap key, but unregistering it later would throw in the
		// compareTo check below.
		contexts.put(url, context);
		lastContext = context;
		lastUrl = url;
	}
	
	public void unregisterModelContext(String url) {
		if (contexts != null) {
			contexts.remove(url);
		}
		// Only the latest registration is tracked, so once its URL is removed getLastContext
		// returns null even if other contexts are still registered.
		if (lastUrl != null && lastUrl.compareTo(url) == 0) {
			lastUrl = null;
			lastContext = null;
		}
	}

}
