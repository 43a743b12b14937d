/*
 * Starts an xdc.tools.Server that runs the xdc.rov.server script and serves requests to it on a
 * background thread. The constructor builds the server with package-path properties and starts it,
 * and it reports a creation failure through the controller's startupFail field. run waits for the
 * server's "started" reply, then loops taking requests from the one-slot queue and marks itself
 * busy while each one runs. Module lists and views are fetched through the IServer given to
 * setServer. Results or errors go to the request's client, and the controller refreshes the left
 * or right pane.
 */
package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ContentNode;
import com.ti.dvt.server4.ContentProperty;
import com.ti.dvt.server4.ContentTab;
import com.ti.dvt.server4.ControllerMap;
import com.ti.dvt.server4.NodeFactory;
import com.ti.dvt.server4.ROVController;
import com.ti.rta.support.file.FileLookup;
import com.ti.rta.support.ideadapter.CallStack;
import com.ti.rta.support.ideadapter.MemoryImage;
import com.ti.rta.support.ideadapter.SymbolTable;

import java.util.Properties;

import xdc.rov.IMemoryImage;
import xdc.rov.Sections;
import xdc.tools.Server;
import xdc.tools.ServerSocket;

public class ROVServerReader extends ServerReader implements Runnable {
	private Server rovServer;
	private ROVController controller;
	private IServer server;

	public ROVServerReader(int id, String eArg, String xdcRoot, String xdcPath, int timeout) {
		controller = ControllerMap.getController(id);
		controller.serverInitialized = false;

		// Create server arguments
		String eSwitch = "-e" + eArg;
		String idSwitch = "-i" + (new Integer(id)).toString();

		String[] args = new String[] { 
			"-v3.4",
			eSwitch,
			idSwitch,
		};

		try {
			//Create the server
			ControllerMap.timestamp("Creating new xdc.tools.Server.");
			ControllerMap.debugPrint("ROVServerReader XDCPATH = " + xdcPath);
			ControllerMap.debugPrint("ROVServerReader XDCROOT = " + xdcRoot);

			// System properties serve as defaults, so the server sees them plus these path
			// settings. With xdcPath "a" and xdcRoot "/x", xdc.path becomes "a;/x/packages".
			Properties props = new Properties(System.getProperties());
			props.setProperty("XDCPATH", xdcPath);
			props.setProperty("xdc.path", xdcPath + ";" + xdcRoot + "/packages");
			props.setProperty("XDCROOT", xdcRoot);
			props.setProperty("xdc.root", xdcRoot);

			Class[] rovClasses = {
					Sections.class,
					IMemoryImage.class,
					ControllerMap.class,
					ContentNode.class,
					ContentProperty.class,
					ContentTab.class,
					NodeFactory.class,
					IServer.class,
					MemoryImage.class,
					SymbolTable.class,
					CallStack.class,
					FileLookup.class
			};
			
			rovServer = new Server("xdc.rov.server", args, new ServerSocket(), props, rovClasses);

		} catch (Exception e) {
			ControllerMap.debugPrint("Caught an exception creating server:");
			e.printStackTrace();
			// The message is stored and the left pane is refreshed so the failure can be shown.
			// start is not called.
			controller.startupFail = "Problem creating the ROV server: " + e;
			controller.fireLHSRefresh();
			return;
		}

		//Start the server
		ControllerMap.timestamp("Calling xdc.tools.Server start.");
		rovServer.start();
	}

	public void setServer(IServer server) {
	   this.server = server;
	}
	
	public void run() {
	
	ControllerMap.debugPrint("Waiting for response from server...");
		// Blocks until the server's first reply; any reply other than "started" ends run before a
		// request is taken.
		String result = rovServer.read();
		
		if (result == null) {
			// Server.start catches Java Exceptions and null is returned by rovServer.read
			// (e.g. NoClassDefFoundError), hence this msg:
			ControllerMap.debugPrint("Server failed to start. Received null, the xdc.tools.Server must have caught a Java Exception.");
			controller.startupFail = "ROV failed to initialize for an unknown reason. Issues with the package path are the most common cause.";
			controller.fireLHSRefresh();
			return;
		} else if (!result.equals("started")) {	
			ControllerMap.debugPrint("Server failed to start. Received message: "+result);
			controller.startupFail = result;
			controller.fireLHSRefresh();
			return;
		}
				
		//Loop indefinitely and process all requests
		ServerRequest request = null;
		for (;;) {
			// The busy flag is false only while waiting on the queue. The current request is
			// recorded before the flag turns true, so duplicateRequest compares against the
			// request being worked on.
			setWorkFlag(false);
			ControllerMap.debugPrint("ROVServerReader - Waiting for request.");
			try {
				request = msgs.take();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			setCurrentRequest(request);
			setWorkFlag(true);
			
			ControllerMap.debugPrint("ROVServerReader received request: "+request.print());
			// The checks run in this order, so a request with several flags set is handled as
			// clear cache first, then shutdown, then module list. Shutdown is the only way out of
			// the loop.
			if (request.clearCache) clearCache();
			else if (request.shutDown) {shutDown(); break;} //done
			else if (request.listModules) listModules(request);
			else requestModuleView(request);
		}
		ControllerMap.debugPrint("ROVServerReader quiting.");
	}
	
	private void clearCache() {
		try {
			server.clearCache();
		}
		catch (Exception ex) {
			System.out.println("ROV plugin caught exception from server:");
			ex.printStackTrace();
		}
	}
	
	private void shutDown() {
		rovServer.write("q");
		rovServer.read();
		rovServer.stop();
	}
	
	private void listModules(ServerRequest request) {
		ContentNode[] result = null;
		try {
			result = server.listModules();
		}
		catch (Exception ex) {
		   //can get exception from trying to connect to the server or server may throw an exception
			System.out.println("ROV plugin caught exception from server:");
			ex.printStackTrace();
			// The client gets the exception text, and no left-pane refresh follows.
			request.client.putException(ex.toString());
			return;
		}
		request.client.putResult(result);
		controller.fireLHSRefresh();
	}
	
	private void requestModuleView(ServerRequest request) {
	   ControllerMap.debugPrint("Writing Request: m "+request.moduleName+" "+request.tabName);
		ContentNode[] result = (ContentNode[])null;
		try {
			result = server.retrieveView(request.moduleName, request.tabName);
		}
		catch (Exception ex) {
			// A message starting with "abort" only clears the controller's abort flag, and the
			// client gets no exception. valueOf turns a null message into "null".
			if (String.valueOf(ex.getMessage()).startsWith("abort")){
				ControllerMap.debugPrint("Caught abort from server.");
				controller.clearAbortFlag();
			}
			else {
				String error =	String.valueOf(ex.getMessage());
				int end = error.lastIndexOf("(");
				// Cuts from the last "(" and also drops the character before it, e.g. "Bad value
				// (x.js#3)" becomes "Bad value". A message with no "(", or with one at index 0, is
				// kept whole.
				error = end > 0 ? error.substring(0,end-1) : error;
				request.client.putException(error);
			}
			// The right pane refreshes on both the error path and the abort path.
			controller.fireRHSRefresh();
			return;
		}
		request.client.putResult(result);
		controller.fireRHSRefresh();
	}
}
