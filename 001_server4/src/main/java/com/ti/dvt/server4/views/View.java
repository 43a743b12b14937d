/*
 * Supplies the grid with node data for one module tab and acts as the server reader's client that
 * receives that data. The grid calls getParentNodes, which calls retrieveData. The first call
 * queues a request with the reader and reports a status message. The reader later delivers nodes
 * through putResult, or an error through putException, on its own thread, and a later call turns
 * the result into rootNodes through the subclass's createNodeTree and applies any saved layout.
 * Subclasses supply the tree building, greying, change marking, display settings and layout
 * copying.
 */
package com.ti.dvt.server4.views;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.gridview.api.ViewDisplaySetting;
import com.ti.dvt.server4.Activator;
import com.ti.dvt.server4.ContentNode;
import com.ti.dvt.server4.ContentProperty;
import com.ti.dvt.server4.ControllerMap;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.server4.Settings;
import com.ti.dvt.server4.ViewManager;
import com.ti.dvt.server4.servers.IServerReader;
import com.ti.dvt.server4.servers.ServerRequest;

import java.beans.PropertyChangeListener;
import java.text.Format;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.RGB;

/**
 * This is the default view implementation.  It is the base of the TABLE, TREE,
 * and TREETABLE views.
 */
public class View implements IPropertySupport, IServerReader.IServerClient {
	String modName;
	String tabName;
	String tabType;
	/**
	 * The view from the previous refresh of the same tab, if any; subclasses compare against its
	 * rootNodes to mark changed values.
	 */
	View prevView;
	IServerReader reader;
	ROVController controller;
	ViewManager viewManager;
	/**
	 * The tree handed to the grid; once it is non-null, retrieveData stops requesting data and
	 * reuses it.
	 */
	public ContentNode[] rootNodes = null;
	/**
	 * Raw nodes written by the reader thread via putResult; putResult and getResult guard it with
	 * this object's lock.
	 */
	public ContentNode[] result = null;
	private String exception = null;
	/**
	 * Red is the foreground for changed values, brown replaces it when the background is already
	 * red, and grey is the background for stale data.
	 */
	RGB red = new RGB(255,0,0);
	RGB brown = new RGB(128,0,0);
	RGB grey = new RGB(211,211,211);
	Settings settings;
	
	View(String modName, String tabName, String tabType, View prevView, IServerReader reader, ROVController controller)
	{
		this.modName = modName;
		this.tabName = tabName;
		this.tabType = tabType;
		this.prevView = prevView;
		this.reader = reader;
		this.controller = controller;
		// controller must be non-null; the view manager is captured once here and reused for every
		// read.
		this.viewManager = controller.getViewManager();
		settings = Activator.getDefault().getSettings();
	}
	
	public String getModName() {
		return modName;
	}
	public void setModName(String modName) {
		this.modName = modName;
	}
	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public void beginRefresh() {
		
	}
	public void endRefresh() {
	}
	public void refresh() {
	}
	public void freeze(boolean freeze) {
	}
	public ROVController getController() {
		return controller;
	}
	public void setController(ROVController controller) {
		this.controller = controller;
	}
	public void initialize() {
		}
	public void shutdown() {
	}
	public boolean addPropertyChangeListener(PropertyChangeListener listener) {
		return false;
	}
	public boolean removePropertyChangeListener(PropertyChangeListener listener) {
		return false;
	}
	public Node getChildNode(Node node, int index)
	throws DataNotAvailableException {
		// index must lie within the node's children array, which must be non-null.
		return ((ContentNode)node).getChildren()[index];
	}
	public Node[] getChildNodes(Node node) throws DataNotAvailableException {
		return ((ContentNode)node).getChildren();
	}
	public Property[] getNodeProperties(Node node)
	throws DataNotAvailableException {
		return ((ContentNode)node).getProperties();
	}
	public Property getNodeProperty(Node node, int index)
	throws DataNotAvailableException {
		return getNodeProperties(node)[index];	
	}
	public Object getPropertyValue(Node node, Property property)
	throws DataNotAvailableException, ReadingErrorException {
		// A property that is also a ContentNode has no value; any other Property must be a
		// ContentProperty or the cast fails.
		if ((Object)property instanceof ContentNode)
			return null;
		return ((ContentProperty)property).getValue();
	}
	public Format getPropertyFormat(Node node, Property property)
	throws DataNotAvailableException {
		return null;
	}
	public ICellEditorValidator getPropertyValidator(Node node,
			Property property) throws DataNotAvailableException {
		return null;
	}
	public Tab[] getNodeTabs(Node node) {
		return null;
	}
	public IPropertySupport getTabInterface(Node node, Tab tabSelected) {return null;}
	public void setPropertyFreeze(Node node, boolean freeze) throws DataNotAvailableException {}
	public void setPropertyValue(Node node, Property property, Object value)
	throws DataNotAvailableException {}
	public int getNumOfChildNodes(Node node) throws DataNotAvailableException {
		if (((ContentNode)node).getChildren() != null)
			return ((ContentNode)node).getChildren().length;
		return 0;
	}
	public int getNumOfNodeProperties(Node node)
	throws DataNotAvailableException {
		// Any node that is not a ContentNode reports zero properties.
		if (node instanceof ContentNode)
		{
			if (((ContentNode)node).getProperties() != null)
				return ((ContentNode)node).getProperties().length;
			else return 0;
		}
		else if ((Object)node instanceof Property)
			return 0;
		else
			return 0;
	}
	public Node[] getParentNodes() throws ReadingErrorException {
		String msg;

		try
		{
			ControllerMap.debugPrint("View.getParentNodes - " + modName + " - " + tabName);
			ControllerMap.timestamp("View: Retrieving data.");
			msg = retrieveData();
			ControllerMap.timestamp("View: Done retrieving data.");
			// Any non-empty message from retrieveData, including "Acquiring data...", reaches the
			// caller as a ReadingErrorException carrying that text instead of nodes.
			if (msg != "")
			{
				ControllerMap.debugPrint("Throwing exception: " + msg);
				throw new ReadingErrorException(msg);
			}
			this.viewManager.setFirstTime(modName + " " + tabName);
			// Greying happens only once rootNodes exist. For a running or paused target,
			// retrieveData returns an empty message only when the tree was already built;
			// otherwise it returns "Target Running" or "ROV paused".
			if (controller.getTargetRunning() || controller.getRovFrozen())
			{
				ControllerMap.debugPrint("View.getParentNodes - Target running, or ROV frozen, calling greyOutData.");
				greyOutData();
			}
			ControllerMap.debugPrint("View.getParentNodes - Calling dataDifference.");
			dataDifference();
			ControllerMap.timestamp("View: getParentNodes returning nodes.");
			return rootNodes;
		}
		catch (Exception e)
		{
			// Only the exact ReadingErrorException class is rethrown unchanged; subclasses and all
			// other exceptions are printed and wrapped in a new ReadingErrorException.
			if (e.getClass() == ReadingErrorException.class)
				throw (ReadingErrorException)e;
			e.printStackTrace();
			throw new ReadingErrorException("ROV Controller caught exception while retrieving view: " + e.toString());
		}
	}

	public String retrieveData() throws ReadingErrorException {
		// Once built, the tree is reused without a new request: an empty tree yields "No data to
		// display." and any other tree yields an empty message.
		if (rootNodes != null)
		{
			if (rootNodes.length == 0)
				return "No data to display.";
			else return "";
		}
		// These checks come before the result check, so a result that has already arrived is not
		// turned into a tree while the target runs or ROV is paused.
		if (controller.getRovFrozen())
			return "ROV paused";
		if (controller.getTargetRunning())
			return "Target Running";
		// A server error delivered through putException takes precedence over any result.
		if (getException() != null)
			return "Received exception from ROV server:\n" + getException();
		if (getResult() != null)
		{
			ControllerMap.debugPrint("Creating node tree");
			rootNodes = createNodeTree();
			// An empty tree is still stored, so later calls keep returning this message without
			// asking the server again.
			if (rootNodes.length == 0)
				return "No data to display.";
			// Auto-fit is requested only when the view manager has no first-time mark for modName
			// and tabName joined by a space, and the column cache has no entry for them joined by
			// a dot.
			if (!viewManager.getFirstTime(modName + " " + tabName) && !settings.containsViewinColumnCache(modName + "." + tabName))
				controller.fireAutoFit();			
			// A saved layout for this module and tab is applied, letting subclasses carry over
			// settings and expand state.
			View layout = viewManager.getLayout(modName, tabName);
			if (layout != null)
				applyLayout(layout);
			return "";
		}
		ControllerMap.debugPrint("View.retrieveData - Placing request");
		try
		{
			placeRequest();
		}
		catch (Exception e)
		{
			ControllerMap.debugPrint("View.retrieveData - Caught exception while trying to place request.");
			e.printStackTrace();
			throw new ReadingErrorException(e.toString());
		}
		// Returned after queuing; the result arrives later through putResult and is picked up by
		// the next call.
		return "Acquiring data...";
	}
	/**
	 * Shares the monitor with the result accessors, so a request is not queued while the reader
	 * thread is storing a result into this view.
	 */
	private synchronized void placeRequest()
	{
		ServerRequest.ModuleRequest req = new ServerRequest.ModuleRequest(this, modName, tabName);
		boolean workFlag;
		
		workFlag = reader.getWorkFlag();
		if (workFlag)
		{
			// If the reader is already busy, then check to see if it is working on the 
			// same request as this one.  If not, then set the abort flag so that we can
			// cause the reader to abort the work on the current request and to begin
			// work on this one.
			
			if (reader.duplicateRequest(req))
			{
				ControllerMap.debugPrint("Duplicate request - server already working on request.");
				return;		// Already performing this request
			}
			ControllerMap.debugPrint("Setting abort flag due to overriding request.");
			// A different request is in progress, so the controller's abort flag is set before
			// this one is queued.
			controller.setAbortFlag();
		}
		ControllerMap.debugPrint("View - Placing request...");
		try
		{
			reader.putRequest(req);
		}
		catch (Exception e)
		{
			// Failures from putRequest are only printed, so retrieveData still reports "Acquiring
			// data..." for them.
			e.printStackTrace();
		}
	}
	public synchronized void putResult(ContentNode[] nodes)
	{
		result = nodes;
	}
	public synchronized ContentNode[] getResult()
	{
		return result;
	}
	public synchronized void putException(String exception)
	{
		this.exception = exception;
	}
	private synchronized String getException()
	{
		return exception;
	}

	/**
	 * Logs the subtree under node depth-first, indenting each level by two more spaces; a child
	 * that fails to load is skipped after its stack trace is printed.
	 */
	public void printNodes(Node node, String indent)
	{
		int i, nc;
		ControllerMap.debugPrint(indent + node.getDisplayName());
		
		try
		{
			nc = getNumOfChildNodes(node);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			nc = 0;
		}
		
		for (i = 0; i < nc; i++)
		{
			try
			{
				printNodes(getChildNode(node, i), indent+"  ");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pairs children by index, so a subtree is followed only while both child arrays exist and
	 * have equal length; node2's own flag is set even when its children do not match.
	 */
	void copyExpandedState(ContentNode node1, ContentNode node2)
	{
		ContentNode[] nodes1, nodes2;
		node2.setExpandAll(node1.getExpandAll());
		
		nodes1 = node1.getChildren();
		nodes2 = node2.getChildren();
		if (nodes1 == null || nodes2 == null) return;
		if (nodes1.length != nodes2.length) return;
		for (int i = 0; i < nodes1.length; i++)
			copyExpandedState(nodes1[i], nodes2[i]);
	}
	
	/**
	 * Requires rootNodes to be non-null; Tree and TreeTable use this to grey every node and
	 * property at every depth.
	 */
	public void recursiveGreyOut()
	{
		for (int i = 0; i < rootNodes.length; i++)
			greyOutNode(rootNodes[i]);
	}

	void greyOutNode(ContentNode node)
	{
		node.setBackgroundColor(grey);
		ContentProperty[] props = node.getProperties();
		if (props != null)
		{
			for (int i = 0; i < props.length; i++)
				props[i].setBackgroundColor(grey);
		}
		ContentNode[] children = node.getChildren();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				greyOutNode(children[i]);
		}
	}
	
	/*
	 * Marks a property as changed: the foreground becomes brown if the
	 * background is already red, otherwise red.
	 */
	protected void setPropertyChanged(Property prop)
	{
		if (prop.getBackgroundColor() != null && prop.getBackgroundColor().equals(red))
		{
			prop.setForegroundColor(brown);
		}
		else
			prop.setForegroundColor(red);
	}
	
	/**
	 * Default hooks: the base view marks no changes, greys nothing, copies no layout, has no
	 * display settings and builds no tree, yet getParentNodes and retrieveData call them
	 * regardless.
	 */
	void dataDifference()
	{
	}

	void greyOutData()
	{
	}
	
	public void applyLayout(View source)
	{
	}
	
	public ViewDisplaySetting getDisplaySettings() {
		return null;
	}
	
	ContentNode[] createNodeTree()
	{
		return null;
	}
	
}
