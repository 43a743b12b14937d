package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ContentNode;

import java.beans.PropertyChangeListener;
import java.util.Vector;

public interface IServerReader {
	public static Vector<PropertyChangeListener> listeners = new Vector<PropertyChangeListener>();
	public interface IServerClient {
		public void putResult(ContentNode[] result);
		public void putException(String message);
	}
	
	//
	// Clients add requests with this method.  The request will be placed on a queue and then removed
	// and executed on a background thread.
	//
	public void putRequest(ServerRequest request);
	public boolean addPropertyChangeListener(PropertyChangeListener listener);
	public boolean removePropertyChangeListener(PropertyChangeListener listener);
	public boolean getWorkFlag();
	public boolean duplicateRequest(ServerRequest request);
	
	
}
