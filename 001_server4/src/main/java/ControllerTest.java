/*
 * Command-line walk-through of an ROVController opened on the target file named by args[0]. It
 * prints the node tree, then reads and prints every property of every tab of each node that has
 * tabs, and does this twice. Data may not be ready at first, so getParentNodes polls until a
 * property-change event sets dataReady or nodes arrive, and then fetches again. displayTree fills
 * the static modules list that both passes in main iterate, so it must run before them.
 */
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.dvt.server4.ROVController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * This test class walks through ROVController and displays all nodes and property values.
 * This test can be used to density test ROVController by walking through a large core dump.
 */

public class ControllerTest implements PropertyChangeListener
{
    /**
     * Set in main before any other method runs; the display methods read nodes, tabs and tab
     * interfaces through it.
     */
    ROVController controller;
    /**
     * Nodes whose tab array was non-null when displayTree printed them, in tree order.
     */
    static Vector<Node> modules;
    
    public static void main(String[] args) throws Exception
    {
        /*  Print the XDCPATH environment variable. */
        
        String XDCPATH = System.getenv("XDCPATH");
        System.out.println(XDCPATH);
        
        ControllerTest t = new ControllerTest();
        // With no command-line argument, args[0] throws before the controller is built.
        t.controller = new ROVController(new IDECPU(new TargetFile(args[0])), System.getenv("XDCROOT"), XDCPATH);
        t.controller.initialize();
        modules = new Vector<Node>();

        
        // Registered before the first fetch, so the event announcing ready data sets dataReady and
        // ends the polling in getParentNodes.
        t.controller.addPropertyChangeListener(t);
        t.displayTree(getParentNodes(t, t.controller), "");
        
        /*  First pass: access all property values of the entire tree. */
        
        System.out.println("");
        System.out.println("First Pass...");
        for(int i = 0; i < modules.size(); i++)
        {
            t.displayModule(modules.get(i));
        }
        
        /*  Second pass: access all property values of the entire tree. */
        
        System.out.println("\n\n\n\nSecond Pass...");
        // Repeats the reads over the same list, so each tab's values are requested a second time.
        for(int i = 0; i < modules.size(); i++)
        {
            t.displayModule(modules.get(i));
        }
        
        t.controller.shutdown();
    }
    
    public void displayTree(Node[] nodes, String prefix)
    {
        Tab[] tabs;
        String tabText;
        for(int i = 0; i < nodes.length; i++)
        {
            tabs = controller.getNodeTabs(nodes[i]);
            tabText = "";
            // A null tab array leaves tabText empty and keeps the node out of modules.
            if(tabs != null)
            {
                modules.add(nodes[i]);
                for(int j = 0; j < tabs.length; j++)
                {
                    tabText += " " + tabs[j].getDisplayName();
                }
            }
            
            System.out.println(prefix + nodes[i].getDisplayName() + tabText);
            try
            {
                // Each level adds two spaces of indent. An exception from one subtree is printed
                // and the loop goes on with the next sibling; a null child array makes the nested
                // call throw and also lands here.
                displayTree(controller.getChildNodes(nodes[i]), prefix + "  ");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void displayModule(Node module)
    {   
        System.out.println("======== " + module.getDisplayName() + " ========");
        Tab[] tabs = controller.getNodeTabs(module);
        // Only nodes for which getNodeTabs returned non-null in displayTree reach this method;
        // this second call is used without a null check.
        for(int j = 0; j < tabs.length; j++)
            displayTab(module, tabs[j]);
    }
    
    public void displayTab(Node module, Tab tab)
    {
        System.out.println("  " + tab.getDisplayName());
        IPropertySupport tabInterface = controller.getTabInterface(module, tab);
        Node[] nodes = null;
        // Null here means the fetch after the wait threw or still returned nothing.
        Node[] parentNodes = getParentNodes(this, tabInterface);
        
        if(parentNodes == null)
        {
            System.out.println("    Data Not Available");
            return;
        }
        
        displayNodeProperties(tabInterface, parentNodes, "    ");
    }
    
    public static void displayNodeProperties(IPropertySupport hook,
                                            Node[] nodes, String prefix)
    {
        for(int i = 0; i < nodes.length; i++)
        {
            System.out.println(prefix + "Node: " + nodes[i].getDisplayName());
            Property[] props = null;
            try
            {
                props = hook.getNodeProperties(nodes[i]);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // A failure reading a node's property list ends this whole call, so the remaining
                // siblings at this level are skipped too, unlike a failed value below, which skips
                // one property.
                return;
            }
            
            for(int j = 0; j < props.length; j++)
            {
                String value;
                String header = "";
                
                try
                {
                    // A null value makes toString throw inside the try, so it is printed and
                    // skipped like any read error.
                    value = hook.getPropertyValue(nodes[i], props[j]).toString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    continue;
                }
                
                System.out.println("  " + prefix + props[j].getDisplayName() 
                                    + "    " + value);
            }
            
            Node[] children = null;
            try
            {
                // If fetching children throws, children stays null and the subtree is skipped.
                children = hook.getChildNodes(nodes[i]);
            }
            catch(Exception e){e.printStackTrace();}
            if(children != null)
                displayNodeProperties(hook, children, prefix + "  ");
        }
    }

    /**
     * Written by propertyChange and polled by getParentNodes; volatile so a write made on another
     * thread is seen by the polling loop.
     */
    volatile boolean dataReady = false;
    
    public static Node[] getParentNodes(ControllerTest t, IPropertySupport hook)
    {
        Node[] parentNodes = null;
        // Cleared first so an event left from an earlier wait cannot end this one early.
        t.dataReady = false;
        
        // DataNotAvailableException is ignored; parentNodes stays null and the loop below waits.
        try    { parentNodes = hook.getParentNodes(); }
        catch(IPropertySupport.DataNotAvailableException e){}
        catch(IPropertySupport.ReadingErrorException e)    { e.printStackTrace(); };
        
        // Polls every 500 ms with no timeout, leaving only once an event has arrived or the first
        // fetch already returned nodes.
        while(true)
        {
            if(!t.dataReady && parentNodes == null)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch(Exception excep)
                {
                    excep.printStackTrace();
                }
            }
            else
                break;
        }
        
        t.dataReady = false;
        
        // Fetched again even when the first call succeeded, so the result reflects the state after
        // the event.
        try                { parentNodes = hook.getParentNodes(); }
        catch(IPropertySupport.DataNotAvailableException e)
        {
            System.out.println("Error! Data should be ready now!");
            e.printStackTrace();
        }
        catch(IPropertySupport.ReadingErrorException e){ e.printStackTrace(); };
        
        return parentNodes;
    }
    
    public void propertyChange(PropertyChangeEvent changeEvent)
    {
        dataReady = true;
    }
}
