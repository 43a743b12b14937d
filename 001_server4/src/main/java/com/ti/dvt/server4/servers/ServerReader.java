/*
 * Base request reader with a one-slot queue: producers call putRequest, and a subclass's run
 * consumes the queue on its own thread. A pending ordinary request is replaced by a newer one, so
 * only the latest view or list request waits, while a pending clear-cache or shutdown request is
 * never dropped. The consumer sets the busy flag and the current request, and duplicateRequest
 * reads them.
 */
package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ControllerMap;

import java.beans.PropertyChangeListener;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class ServerReader implements IServerReader, Runnable {
	
	private boolean working = false;
	private ServerRequest curReq = null;
	/**
	 * A capacity of 1 means add succeeds only on an empty queue, which putRequest arranges before
	 * each add.
	 */
	public ArrayBlockingQueue<ServerRequest> msgs = new ArrayBlockingQueue<ServerRequest>(1);
	Vector<PropertyChangeListener> listeners = new Vector<PropertyChangeListener>();
	private final Object putLock = new Object();
	
	public void run(){}
	
	public void putRequest(ServerRequest request) {
		// putLock makes the peek-then-replace sequence atomic among producers; while one producer
		// blocks in put, the others wait on the lock.
		synchronized (putLock) {
		ServerRequest lastReq = msgs.peek();
		if (lastReq != null) {
			//If the queued request is a "clear cache" or "shutdown" don't overwrite it
			if (lastReq.clearCache || lastReq.shutDown) {
				ControllerMap.debugPrint("ServerReader.putRequest - Waiting for request " + lastReq.print() + " to be taken before "
						+ "placing " + request.print());
		        try {
					msgs.put(request);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} else {
				ControllerMap.debugPrint("Overwriting request " + lastReq.print() + " with new request " + request.print());
				msgs.clear();
				msgs.add(request);
			}
		} else {
			msgs.add(request);
		}
		}
	}
	
	public boolean addPropertyChangeListener(PropertyChangeListener testExecutionStarted){
		listeners.add(testExecutionStarted);
		return true;
	}

	public boolean removePropertyChangeListener(PropertyChangeListener testExecutionFinished){
		return listeners.remove(testExecutionFinished);
	}
	
	public synchronized boolean getWorkFlag() {
		return working;
	}
	
	protected synchronized void setWorkFlag(boolean b) {
		working = b;
	}
	
	protected synchronized ServerRequest getCurrentRequest() {
		return curReq;
	}
	
	protected synchronized void setCurrentRequest(ServerRequest req) {
		curReq = req;
	}
	
	/**
	 * Compares with the request the consumer last took: same flags, the same client object, and
	 * equal module and tab names. The shutDown flag is not compared.
	 */
	public synchronized boolean duplicateRequest(ServerRequest l1) {
		ServerRequest l2 = getCurrentRequest();
		
		if (l1.clearCache == l2.clearCache && l1.listModules == l2.listModules
				&& l1.client == l2.client && l1.moduleName.equals(l2.moduleName) && l1.tabName.equals(l2.tabName)) {
			return true;
		}
		return false;
	}
}
