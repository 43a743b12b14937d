/*
 * Reader that answers requests from an XML file in place of a live server. The constructor reads
 * the whole file, parses it and keeps the children of its first top-level element. run takes
 * requests from the queue, waits 100 ms and then notifies listeners with a left-pane or right-pane
 * refresh event. The parsed nodes are not sent to the request's client, and clear-cache requests
 * produce no event.
 */
package com.ti.dvt.server4.servers;

import com.ti.dvt.gridview.api.GridChangeEvent;
import com.ti.dvt.server4.ControllerMap;
import com.ti.dvt.server4.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.w3c.dom.NodeList;

public class FileServerReader extends ServerReader implements Runnable{

	NodeList nodes=null;
	public FileServerReader(String fileSource){
		super();
		setFileSource(fileSource);
		
	}
	
	public void setFileSource(String fileSource)
	{
		
		File file = new File(fileSource);
		
		FileInputStream fstream = null;
		try {
			// If the file can't be opened, the method returns early and nodes stays null.
			fstream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
				
		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		
		StringBuilder text = new StringBuilder();
		String strLine = "";
		try {
			while ((strLine = br.readLine()) != null) {
				// readLine drops line terminators, so each line gets a newline back before
				// parsing.
				text.append(strLine+"\n");				
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		
		
		try {
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		nodes=XmlParser.parseXML(text.toString()).item(0).getChildNodes();
		
	}
	
	public void run() {
	ServerRequest request = null;
	for(;;)
		{	
	
		try {
			request = msgs.take();
		} catch (Exception e) {			
			e.printStackTrace();
	
		}
	
		if(!request.clearCache)	{
			if(request.listModules){
				System.out.println("FileServer retrieiving module list.");
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				firePropertyChange(new GridChangeEvent(this,null,null,null,"grid_lhs_refresh"));

			}
		
		else{
			System.out.println("FileServer retrieving "+request.tabName +" "+request.moduleName);
			try {
				Thread.sleep(100);
			} catch (Exception ex) {			
				ex.printStackTrace();
			}
			firePropertyChange(new GridChangeEvent(this,null,null,null,"grid_RHS_refresh"));
			}
		}
		}
	
	}
	
	protected void firePropertyChange(GridChangeEvent testExecutionStarted){
		ControllerMap.debugPrint("ServerReader.firePropertyChange");
		// Walks the listener list by index and calls each listener in registration order, on this
		// reader's thread.
		for(int i =0;i<listeners.size();i++)
			listeners.get(i).propertyChange(testExecutionStarted);
	}
}
