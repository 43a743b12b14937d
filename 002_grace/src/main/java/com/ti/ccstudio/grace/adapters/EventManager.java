/*
 * Keeps a lazily created set of parameterless listeners and calls onEvent on each in fireEvent;
 * the set ignores duplicate registrations.
 */
package com.ti.ccstudio.grace.adapters;

import java.util.HashSet;

public class EventManager {
	public EventManager() {
		// this space intentionally left blank 
	}
	
	public HashSet<IEventListener> eventListeners;
	
	public void addEventListener(IEventListener listener) {
		if (eventListeners == null) {
			eventListeners = new HashSet<IEventListener>();
		}
		eventListeners.add(listener);
	}
	
	public void removeEventListener(IEventListener listener) {
		if (eventListeners != null) {
			eventListeners.remove(listener);
		}
	}
	
	public void fireEvent() {
		if (eventListeners != null) {
			if (eventListeners.size() > 0) {
				IEventListener listeners[] = new IEventListener[eventListeners.size()];
				// Iterating over an array copy lets a listener add or remove listeners during
				// onEvent without a ConcurrentModificationException; call order follows the
				// HashSet and is unspecified.
				listeners = eventListeners.toArray(listeners);
				for (IEventListener listener : listeners) {
					listener.onEvent();
				}
			}
		}				
	}
}
