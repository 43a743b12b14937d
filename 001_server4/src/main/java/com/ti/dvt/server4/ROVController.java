package com.ti.dvt.server4;

import static com.ti.dvt.server4.ControllerMap.debugPrint;
import static com.ti.dvt.server4.ControllerMap.timestamp;

import com.ti.dvt.gridview.api.GridChangeEvent;
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.gridview.api.ViewDisplaySetting;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.server4.servers.IServer;
import com.ti.dvt.server4.servers.IServerReader;
import com.ti.dvt.server4.servers.ROVServerReader;
import com.ti.dvt.server4.servers.ServerRequest;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.rta.support.ideadapter.CallStack;
import com.ti.rta.support.ideadapter.MemoryImage;
import com.ti.rta.support.ideadapter.SymbolTable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.Format;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.Image;

import xdc.rov.ICallStack;
import xdc.rov.IMemoryImage;
import xdc.rov.ISymbolTable;

/**
 * The Controller for an instance of the ROV view.
 * There is one controller instance per instance of the ROV view.
 * Relays requests from a view to a specific ROV object either directly
 * or through the controller's associated ROV server.
 */
public class ROVController implements IPropertySupport, IServerReader.IServerClient, IDECPU.IIDECPUEventListener
{
	public static final long serialVersionUID = 2L;

	/* Flag set once the ROV server has been initialized; CPU halt/run
     * events are ignored until then.
     */
    public boolean serverInitialized = false;

    /* String containing information about why the server couldn't start */
    public String startupFail = null;

    /* Flag that says the target is loading a new program */
    public boolean programLoading = false;

    /* flag that says the target is connected */
    public boolean targetConnected =  false;

    /* Each controller is associated with a reader */
    ROVServerReader reader = null;

    /* Each controller has a list of views listening for changes */
    Vector<PropertyChangeListener> listeners = new Vector<PropertyChangeListener>();

    /* Flag to keep track of whether the target is running -- uses
     * IDECPUEventListener, which the controller implements
     */
    private boolean targetRunning = false;

    /* This flag keeps the auto-refresh state */
    private boolean rovFrozen = false;

    /* Flag used to signal to the server when to cancel operations */
    private Boolean abortFlag = false;

    /* Tree of modules, exceptions, and -- temporary variable --
     * the latest result obtained from the server.
     */
    private ContentNode[] moduleTree = null;
    private ContentNode[] result = null;
    private String exception = null;

    /* Boolean that keeps track of whether the modulelist request has been
     * made
     */
    private boolean parentsRequested = false;

    /* The debug device and the name of the loaded executable */
    private IDECPU device;
    private String execName;


    /* Display percentage and displayed message of the current startup state
     * of the Server
     */
    private int startupPercent;
    private String startupMessage;

    /* The index of this controller in the ControllerMap. Used to find this
     * controller when it needs to be removed
     */
    private int controllerIndex = -1;

    /* icons for the executable and the favourites node */
    private static Image execIcon = Activator.getImageDescriptor("icons/views/program_obj.gif").createImage();
    private static Image favIcon = Activator.getImageDescriptor("icons/views/bookmark.gif").createImage();

    /* Path of the XDC_ROOT and XDC_PATH */
    private String xdcRoot;
    private String xdcPath;


    /* String set if XDC_ROOT as passed in cannot be found by Java's File.exists() */
    private String badXdcRoot = "";

    /* Module View Setting object */
    private ViewDisplaySetting setting;

    /* Managers for Symbol Table, Call Stack, and Memory Image on the ROV side */
    private SymbolTable symTab;
    private CallStack callStack;
    private MemoryImage memReader;

    /* The ViewManager manages all of the views of this ROV instance */
    private ViewManager viewManager;

    /* Instance of the settings class, which handles saving settings */
    private Settings settings;

    /**
     * Constructs a new instance of the ROVController.
     *
     * @param session The debug session to use.
     */
    public ROVController(Object session, String xdcRoot, String xdcPath)
    {
        ControllerMap.timestamp("Beginning of ROVController constructor.");

        // Without a debug session, record the problem so it can be
        // reported when the view asks for its nodes
        if (session == null) {
            badXdcRoot =
                "ROV was passed a null debug session.";
        }
        else {
            this.device = (IDECPU)session;
            this.device.addEventListener(this);
        }

        // Load up settings
        settings = Activator.getDefault().getSettings();

        // Set paths
        this.xdcRoot = xdcRoot;
        this.xdcPath = xdcPath;
        verifyPaths();

        ControllerMap.debugPrint("XDCROOT = " + xdcRoot);
        ControllerMap.debugPrint("XDCPATH = " + xdcPath);

        // Set up the view settings
        setting = new ViewDisplaySetting(ViewDisplaySetting.DisplayCharacteristics.VIEW_TABS_ON_SELECT_MODE) {
            @Override
            public Action[] getContextMenuActions(ArrayList<Node[]> selection)
            {
                // Omit favorites object
                boolean add = false;
                boolean remove = false;

                for(int i = 0, end = selection.size();i < end; ++i) {
                    Node[] parents = selection.get(i);

                    // Stop at the first selected node that has children
                    if( parents[parents.length - 1] instanceof ContentNode ) {
                        ContentNode cn = (ContentNode) parents[parents.length - 1];

                        if( cn.getChildren() != null && cn.getChildren().length != 0 ) {
                            break;
                        }
                    }

                    if( selection.size() != 1 ||
                            parents[0].getPropertyName() != favoritesNode )
                    {
                        StringBuffer sb = new StringBuffer();
                        for(int j = 0;j < parents.length;j++) {
                            Node n = parents[j];

                            if( n != null ) {
                                sb.append(n.getDisplayName());

                                if( j != parents.length - 1 ) {
                                    sb.append(".");
                                }
                            }
                        }

                        String[] favorite = settings.findFavorite(sb.toString());

                        if(favorite == null){
                            add = true;
                        }
                        else {
                            remove = true;
                        }
                    } else {
                        remove = true;
                    }
                }

                Action[] menuItems;

                if(add && remove) {
                    menuItems = new Action[2];
                    menuItems[0] = new AddToFavoritesAction(ROVController.this, selection);
                    menuItems[1] = new RemoveFromFavoritesAction(ROVController.this, selection);
                }
                else if(add) {
                    menuItems = new Action[1];
                    menuItems[0] = new AddToFavoritesAction(ROVController.this, selection);
                }
                else if(remove) {
                    menuItems = new Action[1];
                    menuItems[0] = new RemoveFromFavoritesAction(ROVController.this, selection);
                }
                else {
                    menuItems = new Action[0];
                }

                return menuItems;
            }

            public Object getLHSSelection()
            {
                return settings.getLHSSelection();
            }

            public void setLHSSelection(Object selection)
            {
                if(selection instanceof String[]) {
                    settings.setLHSSelection((String[])selection);
                }
            }

            public Object getRHSSelection()
            {
                return settings.getRHSSelection();
            }

            public void setRHSSelection(Object selection)
            {
                if(selection instanceof String[]) {
                    settings.setRHSSelection((String[])selection);
                }
            }
        };

        // Create properties for the RHS
        ContentProperty prop  = new ContentProperty(execName);
        prop.setDisplayName("Property");
        prop.setPropertyName("Property");
        prop.value("Property");
        prop.setWidth(0);

        ContentProperty value = new ContentProperty(execName);
        value.setDisplayName("Value");
        value.setPropertyName("Value");
        value.value("Value");
        value.setWidth(0);

        setting.setProperty(prop);
        setting.setValue(value);

        ControllerMap.timestamp("End of ROVController constructor.");
    }

    /**
     * Constructor for passing only the session.
     */
    public ROVController(Object session)
    {
        ControllerMap.timestamp("Beginning of ROVController constructor.");
        this.device = (IDECPU)session;
        this.device.addEventListener(this);
        ControllerMap.timestamp("End of ROVController constructor.");
    }

    private void verifyPaths()
    {
        // If XDC_PATH is null, make sure it's an empty string
        if (xdcPath == null ) {
            xdcPath = "";
        }

        // Check XDC_ROOT and XDC_PATH to see if they're valid
        if( xdcRoot == null || xdcRoot.equals("")) {
            badXdcRoot =
                "The path to the XDC tools has not been set.";
        }
        else if (new File(xdcRoot).exists()) {
            // xdcroot is ok
        }
        else {
            badXdcRoot = "The specified path to the XDC tools" +
                " \"" + xdcRoot + "\" does not exist.";
        }
    }

    public void setServer(IServer server)
    {
        reader.setServer(server);
    }

    /**
     * Initializes the states of the controller and starts the server reader
     * thread for the loaded executable.
     */
    public void initialize()
    {
        timestamp("Beginning of ROVController.initialize");
        debugPrint("===== Initialize has been called ========");

        // Check the paths to see if we need to bother doing anything
        if(! badXdcRoot.equals("")) {
            return;
        }

        // Don't bother initializing if there are no executable loaded
        if(SymbolManager.get().getSymbolPackage(null, device) == null ||
                SymbolManager.get().getSymbolPackage(null, device).getSymbolFiles().length == 0)
        {

            debugPrint("No program loaded (no symbol package / symbol files), returning from initialize.");
            return;
        }


        // Check that the target is actually connected
        targetConnected = device.isTargetConnected();

        if(! targetConnected) {
            return;
        }

        // Derive the executable name from the symbol file path
        String executablePath = SymbolManager.get().getSymbolPackage(null, device).getSymbolFiles()[0].getSymbolFileName();
        debugPrint("Filename = " + executablePath);
        execName = executablePath.substring(Math.max(executablePath.lastIndexOf('\\'), executablePath.lastIndexOf('/')) + 1);

        // Add this controller to the controller map
        controllerIndex = ControllerMap.addController(this);

        // instantiate the symbol table
        symTab     = new SymbolTable(device);
        memReader  = new MemoryImage(device);
        callStack  = new CallStack(this.device);

        // Create a new Server Reader instance, then start look-up thread
        {
            timestamp("ROVController.initialize creating new ROVServerReader instance.");

            debugPrint("CPU = " + device.getCPUSubFamily());
            reader = new ROVServerReader(controllerIndex, executablePath, this.xdcRoot, this.xdcPath, this.device.getCPUSubFamily());

            // Set up the view manager
            this.viewManager = new ViewManager(this, reader);

            timestamp("ROVController.initialize calling start on ROVServerReader thread.");
            Thread t = new Thread(reader);
            t.setName("ROV Server Reader Thread");
            t.start();
            debugPrint("Server Reader started.");
        }

        // clear the abort, just in case the server was suspended
        clearAbortFlag();
    }

    /**
     * This is the initial method called for by the GridView.
     * When initially called, this method kicks off a ModuleListRequest
     * to the ROVServer. If the ROV Server has already acquired the
     * ModuleList, and when the method is called sets the ModuleList
     * as the returned value.
     */
    public Node[] getParentNodes()
    throws DataNotAvailableException, ReadingErrorException
    {
        Node[] value = (Node[])null;

        debugPrint("ROVController - Inside getParentNodes...");


        // ===================================================================
        // === Are we still waiting? =========================================
        // ===================================================================
        // report an invalid XDC path or debug session, if applicable
        if(!badXdcRoot.equals("")) {
            throw new ReadingErrorException(badXdcRoot);
        }

        // check to see whether the reader exists; if it doesn't, report why
        if (reader == null) {
            targetConnected = device.isTargetConnected();
            if (programLoading) {
                throw new ReadingErrorException("Waiting for program to finish loading...");
            }
            else if (targetConnected == false) {
                throw new ReadingErrorException("Target is not connected.");
            }
            else { // programLoading == false && targetConnected == true
                throw new ReadingErrorException("No program or symbols loaded.");
            }
        }


        // if the server failed to start, report why
        if(startupFail != null) {
            throw new ReadingErrorException("ROV failed to start.\n\n" +
                    startupFail + "\n\n" +
                    "To correct path issues:\n" +
                    "For CCS projects, go to the project properties, look " +
                    "under CCS Build->RTSC->Products and Repositories, and " +
                    "ensure that all required products and repositories are " +
                    "checked. " +
                    "Or, to set the default path settings for all applications " +
                    "built outside of CCS, go to Window->Preferences...->CCS->" +
                    "RTSC->Products and Respositories. " +
                    "Finally, close and re-open ROV (make sure ROV is closed in " +
                    "all perspectives). In older versions of CCS, you will have " +
                    "to terminate and relaunch the debug session for the changes " +
                    "to take effect.");
        }


        // ===================================================================
        // === Request & return module tree ==================================
        // ===================================================================
        // if we don't have a module tree, put a request to get it,
        // then mark that we've put that request
        if(moduleTree == null) {
            if(!parentsRequested) {
                debugPrint("Placing new module list request");


                parentsRequested = true;
                ServerRequest.ModuleListRequest req = new ServerRequest.ModuleListRequest(this);
                reader.putRequest(req);


                startupMessage = "Creating XDC Shell ...";
                startupPercent = 20;
                DataNotAvailableException dnae;
                dnae = new DataNotAvailableException(startupMessage);
                dnae.setPercentage(startupPercent);
                debugPrint("===== Setting percentage to 10% =======");
                throw dnae;
            }
            else {
                // Were there exceptions in the module list?
                if(getException() != null) {
                    debugPrint("Controller received exception from server.");

                    throw new ReadingErrorException("Received exception from ROV server:\n" +
                            getException());
                }


                // We've already made the request. Either the result has arrived,
                // or the ROV Server hasn't finished yet.
                if(getResult() != null) {
                    debugPrint("Module list received, parsing...");

                    // Set ModuleList as the return value
                    ContentNode favourites = new ContentNode();
                    favourites.setDisplayName("Favorites");
                    favourites.setPropertyName(favoritesNode);
                    favourites.setIcon(favIcon);
                    favourites.setNIcon(favIcon);
                    favourites.setChildren(getFavourites());

                    ContentNode exec = new ContentNode();
                    exec.setDisplayName(execName);
                    exec.setPropertyName(execNode);
                    exec.setIcon(execIcon);
                    exec.setNIcon(execIcon);
                    exec.setChildren(getResult());

                    moduleTree = new ContentNode[] {favourites, exec};

                    value = moduleTree;

                    debugPrint("======== Printing nodes... ========");
                    for(int i = 0;i < moduleTree.length;i++) {
                        printNodes(this.moduleTree[i], "");
                    }

                    debugPrint("Returning module tree in ROVController.getParentNodes: " + System.currentTimeMillis());
                    fireRHSRefresh();
                    fireLHSRefresh();
                }
                else {
                    debugPrint("ROVController - Updating startup exception.");
                    DataNotAvailableException dnae;
                    dnae = new DataNotAvailableException(startupMessage);
                    dnae.setPercentage(startupPercent);
                    throw dnae;
                }
            }
        }
        // If we have it, just return it
        else {
            debugPrint("Module Tree complete, returning tree");
            moduleTree[0].setChildren(getFavourites());
            value = moduleTree;
        }

        return value;
    }

    public ContentNode[] getFavourites() {
        // Set up an arraylist to hold the nodes
        ArrayList<ContentNode> nodes = new ArrayList<ContentNode>();

        // Walk all of the favourites
        for(String favorite: settings.getAllFavoriteNodes()) {
            // parse the favorite
            String[] segs = settings.findFavorite(favorite);

            // Reset the outer loop variables
            ArrayList<String> hierarchy = new ArrayList<String>();

            for(String seg: segs) {
                hierarchy.add(seg);
            }

            // Match the trees against the node hierarchy to find the
            // node for this favorite.
            if(moduleTree != null) {
                ContentNode match = null;

                // Search against each tree until we find one (if we do)
                for(ContentNode tree: moduleTree) {
                    if(match == null) {
                        match = tree.findChild(hierarchy);
                    }
                }

                // No match: show a greyed-out node, or drop an empty favorite
                if(match == null) {
                    if(segs.length > 0) {
                        match = getGreyOutContentNode(segs);
                    }
                    else {
                        settings.removeFavorite(favorite);
                        continue;
                    }
                }

                nodes.add(match);
            }
        }

        // Convert the arraylist to an array
        return nodes.toArray(new ContentNode[] {});
    }

    // Remove an item from favorites
    public void removeFavourite(Node node) {
        if(node instanceof InvalidContentNode) {
            InvalidContentNode in = (InvalidContentNode)node;

            settings.removeFavorite(in.getKeyName());
        }
        else {
            // Walk all of the favourites, match them to this key/path
            for(String favorite: settings.getAllFavoriteNodes()) {
                // parse the favorite
                String[] segs = settings.findFavorite(favorite);

                // Reset the outer loop variables
                ArrayList<String> hierarchy = new ArrayList<String>();

                for(String seg: segs) {
                    hierarchy.add(seg);
                }

                // Match each tree against the node hierarchy to see if we
                // find a match.
                ContentNode match = null;

                // Search against each tree until we find one (if we do)
                for(ContentNode tree: moduleTree) {
                    ContentNode child = tree.findChild(hierarchy);

                    if(child != null) {
                        match = child;
                    }
                }

                // If this favorite refers to the given node, remove it
                if(match != null && match == node) {
                    settings.removeFavorite(favorite);
                }
            }
        }
    }

    // Add an item to favorites
    public void addToFavourite(Node node,
                               String key,
                               String[] segs) {
        // If an existing favorite already refers to this node,
        // don't add it again

        // Walk all of the favourites, match them to this key/path
        for(String favorite: settings.getAllFavoriteNodes()) {
            // parse the favorite
            String[] folderHierarchy = settings.findFavorite(favorite);

            // Reset the outer loop variables
            ArrayList<String> hierarchy = new ArrayList<String>();

            for(String seg: folderHierarchy) {
                hierarchy.add(seg);
            }

            // Match each tree against the node hierarchy to see if we
            // find a match.
            ContentNode matchedNode = null;

            // Search against each tree until we find one (if we do)
            for(ContentNode tree: moduleTree) {
                ContentNode child = tree.findChild(hierarchy);

                if(child != null) {
                    matchedNode = child;
                }
            }

            // Already a favorite
            if(matchedNode != null && matchedNode == node) {
                return;
            }
        }

        settings.addToFavorite(key, segs);
    }

    private ContentNode getGreyOutContentNode(String[] segs) {
        ContentNode node = new InvalidContentNode(segs);

        return node;
    }




    /**
     * Gets the Tab interface for the node from the view manager.
     */
    public IPropertySupport getTabInterface(Node node,
                                            Tab tab)
    {
        debugPrint("ROVController.getTabInterface " + node.getDisplayName() +
                       " - " + tab.getDisplayName());
        if(viewManager != null) {

            return viewManager.getView((ContentNode)node, (ContentTab)tab);
        }

        return null;
    }

    /**
     * Receives update events from the ti.dvt.ideadapter.model and relays
     * them to the appropriate listeners -- typically (only) one view using
     * this controller.
     */
    public void      onIDECPUEvent(int eventType)
    {
        printEvent(eventType);

        switch(eventType) {
            case 2: // CPU_HALTED
                if (serverInitialized == false) {
                    debugPrint("Server not yet initialized...");
                    break;
                }
                debugPrint("Received CPU Halted event.");

                // If ROV is frozen, do NOT update the views.
                if(rovFrozen) {
                    setTargetRunning(false);
                    clearAbortFlag();
                } else {
                    setTargetRunning(false);
                    clearAbortFlag();
                    viewManager.onHalt();

                    /* clear the cache of values read previously. cuz they
                     * will be outdated once the target starts running again.
                     */
                    ServerRequest.ClearCacheRequest req;
                    req = new ServerRequest.ClearCacheRequest();
                    reader.putRequest(req);

                    // Fire an update for the GUI's target running state
                    debugPrint("Firing GUI refresh");
                    fireRHSRefresh();
                }
                break;

            case 3: // CPU_RUNNING
                if (serverInitialized == false) {
                    debugPrint("Server not yet initialized...");
                    break;
                }
                debugPrint("Received CPU Running event.");

                if(rovFrozen) {
                    setTargetRunning(true);
                    setAbortFlag();
                }
                else {
                    setTargetRunning(true);
                    setAbortFlag();

                    // Fire an update for the GUI's target running state
                    fireRHSRefresh();
                }
                break;

            case 0: // SYMBOLS_LOADED
                if(!device.isTargetConnected()) {
                    debugPrint("Received SYMBOLS_LOADED, but target is not connected.");
                    targetConnected = false;
                    fireLHSRefresh();
                    return; // don't do anything else
                }
                // Restart ROV for the newly loaded symbols
                reset();
                initialize();
                fireLHSRefresh();
                break;

            case 8: // CPU_PROGRAM_LOADED
                programLoading = false;
                if (reader != null) {
                    debugPrint("Server is non-null, ignoring PROGRAM_LOADED\n");
                    return;
                }
                if (!device.isTargetConnected()) {
                    debugPrint("Device is not connected, ignoring PROGRAM_LOADED\n");
                    return;
                }

                initialize();
                fireLHSRefresh();
                break;

            case 11: // CPU_DISCONNECTING
                debugPrint("CPU Disconnecting, shutting down ROV.");
                targetConnected = false;

                reset();
                fireLHSRefresh();
                break;

            case 10: // CPU_START_PROGRAM_LOADING
                reset();
                programLoading = true;
                fireLHSRefresh();
                break;

            case 1: // SYMBOLS_UNLOADED
                return;

            case 5: // CPU_CONNECTED
                targetConnected = true;
                if (reader != null) {
                    debugPrint("Server is non-null, ignoring CPU_CONNECTED\n");
                    return;
                }
                // Immediately initialize the server
                initialize();
                fireLHSRefresh();
                break;

            default:
                if (serverInitialized == false) {
                    debugPrint("Server not yet initialized...");
                }
                break;
        }
    }

    /**
     * Refreshes the views by firing CPU_RUNNING followed by CPU_HALTED.
     */
    public void refresh()
    {

        debugPrint("ROVController - Received refresh command.");

        // Fire the events manually
        debugPrint("ROVController.refresh: Firing CPU_RUNNING.");
        onIDECPUEvent(3);
        debugPrint("ROVController.refresh: Firing CPU_HALTED.");
        onIDECPUEvent(2);
    }

    /**
     * Returns the display settings of this controller.
     */
    public ViewDisplaySetting getDisplaySettings()
    {
        return setting;
    }

    /**
     * Adds a listener to the controller.
     */
    public boolean addPropertyChangeListener(PropertyChangeListener listener)
    {
        debugPrint("ROVController - Adding controller listener");
        boolean val = listeners.add(listener);
        return val;
    }

    /**
     * Returns the child at the ith index.
     */
    public Node getChildNode(Node parent,
                             int index)
    throws DataNotAvailableException
    {
        ContentNode node = (ContentNode)parent;

        return node.getChildren()[index];
    }

    /**
     * Returns the child nodes of a parent node.
     */
    public Node[] getChildNodes(Node parent)
            throws DataNotAvailableException
    {
        ContentNode node = (ContentNode)parent;

        return node.getChildren();
    }

    /**
     * Node properties are not provided; returns null.
     */
    public Property[] getNodeProperties(Node parent)
    throws DataNotAvailableException
    {
        return null;
    }

		/**
		 * Node properties are not provided; returns null.
		 */
		public Property getNodeProperty(Node node,
		                                int index)
		throws DataNotAvailableException
		{
		    return null;
		}

    /**
     * Returns all tabs that are currently associated with the current node.
     */
    public Tab[] getNodeTabs(Node node)
    {
        ContentNode n = (ContentNode)node;

        Tab[] availableTabs = n.getTabs();

        // Update the cached node if it has tabs and is already cached
        if(availableTabs != null && availableTabs.length != 0) {
            if(settings.retrieveCacheByNode(n) != null) {
                settings.updateNode(n);
            }
        }

        return n.getTabs();
    }

    /**
     * Returns the total child nodes a parent node currently has.
     */
    public int getNumOfChildNodes(Node parent)
            throws DataNotAvailableException
    {
        return getChildNodes(parent).length;
    }

    /**
     * Node properties are not provided; always returns 0.
     */
    public int getNumOfNodeProperties(Node parent)
    throws DataNotAvailableException
    {
        return 0;
    }

    /**
     * Removes the listener from the server reader.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener listener)
    {
        return listeners.remove(listener);
    }

    /**
     * A method for ROVRetrieveModulePackage to set the result (when
     * retrieving the modules).
     */
    public synchronized void putResult(ContentNode[] result)
    {
        this.result = result;
    }

    /**
     * A method for fetching the result -- the way of detecting if
     * the system is still loading.
     */
    private synchronized ContentNode[] getResult()
    {
    	return result;
    }

    /**
     * A method for ROVRetrieveModulePackage to put the exception (or
     * null if none received).
     */
    public synchronized void putException(String exception)
    {
        this.exception = exception;
    }

    /**
     * A method for fetching the exception -- the way of detecting if
     * there is one.
     */
    private synchronized String getException()
    {
        return exception;
    }

    /**
     * Keeps track of whether the target is running.
     */
    public synchronized void setTargetRunning (Boolean value){
        targetRunning = value;
    }

    public synchronized Boolean getTargetRunning (){
        if(targetRunning == false && this.device.isTargetSuspended()){
            return false;
        }
        return true;
    }

    /**
     * Enables refresh (freeze=false) or disables automatic refresh (freeze=true).
     */
    public void freeze(boolean freeze)
    {
        debugPrint("ROVController - freeze called: " + freeze);
        rovFrozen = freeze;
        if (rovFrozen == false){
            refresh();
        }else{
            fireRHSRefresh();
        }

    }

    /**
     * Returns the auto-update (frozen) state.
     * Please note that this is different from targetRunning boolean. targetRunning
     * is used for determining that the target is running because the target changed
     * from halt to running or running to halt.
     */
    public Boolean getRovFrozen()
    {
        return rovFrozen;
    }

    /**
     * Notifies all of the views that a View level RHS refresh should happen
     */
    public void fireRHSRefresh() {
        debugPrint("Firing RHS Refresh");
        GridChangeEvent g = new GridChangeEvent(this, null, null, null,
                "grid_RHS_refresh");

        for(int i = 0;i < listeners.size();i++) listeners.get(i).propertyChange(g);
    }

    /**
     * Notifies all of the views that it should refresh the Grid at the
     * LHS level
     */
    public void fireLHSRefresh()
    {
        debugPrint("Firing LHS Refresh");
        GridChangeEvent g = new GridChangeEvent(this, null, null, null,
                "grid_lhs_refresh");

        for(int i = 0;i < listeners.size();i++) listeners.get(i).propertyChange(g);
    }

    public void fireAutoFit() {
        GridChangeEvent g;
        g = new GridChangeEvent(this, null, null, null,
                "grid_auto_fit");

        for(int i = 0;i < listeners.size();i++) listeners.get(i).propertyChange(g);
    }

    public void refreshTab(String groupID, String viewID)
    {
    }

    /**
     * Returns the View's current AbortFlag status.
     */
    public synchronized boolean getAbortFlag()
    {
        return abortFlag.booleanValue();
    }

    /**
     * Sets the abort flag, signalling the server to cancel operations.
     */
    public synchronized void setAbortFlag()
    {
        debugPrint("Setting abort flag true.");
        abortFlag = true;

    }

    /**
     * Clears the abort flag.
     */
    public synchronized void clearAbortFlag()
    {
        abortFlag = false;
    }

    /**
     * Marks that we've started receiving update events.
     */
    public void beginRefresh()
    {
    }

    /**
     * Marks that we've stopped receiving update events.
     */
    public void endRefresh()
    {
    }

    /**
     * Not supported; does nothing.
     */
    public void setPropertyFreeze(Node parent, boolean freeze)
    throws DataNotAvailableException
    {
    }

    /**
     * Not supported; does nothing.
     */
    public void setPropertyValue(Node node,
                                 Property prop,
                                 Object newValue)
    throws DataNotAvailableException
    {
    }

    /**
     * Not supported; returns null.
     */
    public Object getPropertyValue(Node parentNode,
                                   Property propDesc)
    throws DataNotAvailableException,
        ReadingErrorException
    {
        return null;
    }

    /**
     * No cell editor validator is provided; returns null.
     */
    public ICellEditorValidator getPropertyValidator(Node node,
                                                     Property property)
    throws DataNotAvailableException
    {
        return null;
    }

    /**
     * No property format is provided; returns null.
     */
    public Format getPropertyFormat(Node node,
                                    Property property)
    throws DataNotAvailableException
    {
        return null;
    }

    // ===========================================================
    // === Below here not part of GridController =================
    // ===========================================================

    // We need to trigger an event update when the startup percentage
    // and message perform an update
    public void updateStartupProgress(int percentage, String message) {
        startupPercent = percentage;
        startupMessage = message;
        fireLHSRefresh();
    }

    // Returns the View's ViewManager
    public ViewManager getViewManager()
    {
        return viewManager;
    }

    // Returns the internal platform device
    public IDECPU getIDECPU() {
        return this.device;
    }

    // Returns the memory reader
    public IMemoryImage getMemoryReader() {
        return memReader;
    }

    // Returns the symbol table
    public ISymbolTable getSymbolTable() {
        return symTab;
    }

    // Returns the call stack
    public ICallStack getCallStack() {
        return callStack;
    }

    /**
     * When ROV is closed, shutdown needs to be called. It unhooks the
     * device listener, sends the ROVServerReader a shutdown request and
     * removes this controller from the ControllerMap.
     */
    public void shutdown()
    {
        debugPrint("====== Shutdown has been called =========");

        // Unhook any listeners
        device.removeEventListener(this);

        // Signal the server to abort any running operation
        setAbortFlag();

        if(reader != null) {
            // Put the shutdown request
            ServerRequest.ShutDownRequest sdr;
            sdr = new ServerRequest.ShutDownRequest();
            reader.putRequest(sdr);

            // Drop the reader
            reader = null;
        }

        // Remove this controller from the controller map
        ControllerMap.removeController(controllerIndex);
    }

    /**
     * Resets the controller state and shuts down the current server reader,
     * so that initialize can be called again.
     */
    public void reset(){
        debugPrint("====== Reset has been called =========");

        rovFrozen = false;
        targetRunning = false;
        programLoading = false;
        serverInitialized = false;

        // Signal the server to abort any running operation
        setAbortFlag();

        parentsRequested = false;

        // Send shutdown and kill the thread
        if(reader != null) {
            ServerRequest.ShutDownRequest sdr;
            sdr = new ServerRequest.ShutDownRequest();
            reader.putRequest(sdr);
        }
        

        // Set other pointers to null
        viewManager = null;
        moduleTree = null;
        result = null;
        
        symTab = null;
        memReader = null;
        reader = null;
        exception = null;

        // clear the execution name
        execName = "";

        // re-verify the XDC_ROOT path
        badXdcRoot = "";
        verifyPaths();

        // re-set the startup percent and message
        startupPercent = 0;
        startupMessage = "";
        startupFail = null;
    }

    private void printEvent(int eventType) {
        switch(eventType) {
            case 0:
                debugPrint("------ Received event: SYMBOLS_LOADED");
                break;
            case 1:
                debugPrint("------ Received event: SYMBOLS_UNLOADED");
                break;
            case 2:
                debugPrint("------ Received event: CPU_HALTED");
                break;
            case 3:
                debugPrint("------ Received event: CPU_RUNNING");
                break;
            case 4:
                debugPrint("------ Received event: CPU_BREAKPOINT_HIT");
                break;
            case 5:
                debugPrint("------ Received event: CPU_CONNECTED");
                break;
            case 6:
                debugPrint("------ Received event: CPU_DISCONNECTED");
                break;
            case 7:
                debugPrint("------ Received event: CPU_RESET");
                break;
            case 8:
                debugPrint("------ Received event: CPU_PROGRAM_LOADED");
                break;
            case 9:
                debugPrint("------ Received event: CPU_RESTART");
                break;
            case 10:
                debugPrint("------ Received event: CPU_START_PROGRAM_LOADING");
                break;
            case 11:
                debugPrint("------ Received event: CPU_DISCONNECTING");
                break;
            case 12:
                debugPrint("------ Received event: CPU_ON_MEMORY_UPDATE");
                break;
            case 13:
                debugPrint("------ Received event: CPU_EXT_MEMORY_CHANGE");
                break;
            case 14:
                debugPrint("------ Received event: CPU_ON_FATAL");
                break;
            default:
                debugPrint("------ Received unkown event: " + eventType);
        }
    }

    /**
     * This method is primarily used for recursively printing out the node tree.
     */
    public void printNodes(Node node, String indent)
    {
        debugPrint(indent + "'" + node.getDisplayName() + "'");

        int max = 0;
        try {
            max = getNumOfChildNodes(node);
        }
        catch(Exception exc) {exc.printStackTrace();}

        for(int i = 0;i < max;i++) {
            try {
                printNodes(getChildNode(node, i), indent + "  ");
            }
            catch(Exception exc) {exc.printStackTrace();}
        }
    }
    
    public static String execNode     = "EXECUTABLENODE";
    public static String favoritesNode = "FAVORITESNODE";

    public String getExecName() {
        return execName;
    }

    public void setExecName(String execName) {
        this.execName = execName;
    }
}
