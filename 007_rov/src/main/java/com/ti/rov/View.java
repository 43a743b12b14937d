/*
 * Hosts an embedded browser inside an Eclipse workbench view and lets the loaded web page call
 * back into the view to change the file dialog filter, the view's title, and the initial upload
 * and download folders. createPartControl creates the browser, sets its data keys, and registers
 * three page-callable functions. Only after that does it load the page, from the local HTTP
 * server's port or from a remote fallback if that step throws. dispose and setFocus forward to the
 * browser only when it has been assigned.
 */
package com.ti.rov;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.browser.TIBrowserFactory;
import com.ti.ccstudio.webcontent.CCSHttpServer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * 
 * <p>
 * Main ROV view
 * </p>
 */
public class View extends ViewPart
{
    /**
     * Assigned in createPartControl; the registered functions read this field when the page calls
     * them, so they always act on this view's browser.
     */
    private ITIBrowser browser;

    /**
     * Written as a label and a pattern separated by "|"; applied when the browser is created and
     * again whenever the page passes an empty filter.
     */
    private static final String DEFAULT_FILTER = "ROV Dashboards|*.rov.json";
    
    /**
     * The unique identifier of this view.
     */
    public static final String ID = "com.ti.rov.View";

    public View()
    {
    }
    
    /*
     * @see IWorkbenchPart#createPartControl
     */
    public void createPartControl(Composite parent)
    {
        // Create browser and set defaults ...
        browser = TIBrowserFactory.createBrowser(parent);
        // restrict file dialogs to ROV dashboards by default
        browser.setData("APP_ID", "com.ti.rov");
        browser.setData("jxbrowser.file.extension.filters", DEFAULT_FILTER);
        // enable drag and drop support for this browser
        browser.setData("jxbrowser.dnd.enabled", true);
        
        // add rov_setFileFilter browser function; an empty filter restores the default
        browser.addFunction("rov_setFileFilter", 1,
            new ITIBrowserFunction() 
            {
                public String execute(Object[] arguments)
                {
                    // A missing or non-String argument is ignored, so the current filter stays as
                    // it was; the function always returns null to the page.
                    if (arguments.length >= 1 && arguments[0] instanceof String) {
                        String filter = (String)arguments[0];
                        // For example, rov_setFileFilter("") restores DEFAULT_FILTER rather than
                        // leaving no filter at all.
                        if (filter.length() == 0) {
                            filter = DEFAULT_FILTER;
                        }
                        browser.setData("jxbrowser.file.extension.filters", filter);
                    }
                    return null;
                }
            });

        // add rov_setTitle browser function
        browser.addFunction("rov_setTitle", 1,
            new ITIBrowserFunction() 
            {
                public String execute(Object[] arguments)
                {
                    if (arguments.length >= 1 && arguments[0] instanceof String) {
                        String title = (String)arguments[0];
                        // View.this is needed because inside the anonymous function class, plain
                        // this refers to the function object, not the view.
                        View.this.setPartName(title);
                    }
                    return null;
                }
            });

        // add rov_setFileDefaults(up, down) browser function
        System.out.println("adding browser rov_setFileDefaults(up, down) ...");
        // execute also reads a second argument when one is given, and each path is checked on its
        // own. Passing only the upload path therefore leaves the download path unchanged.
        browser.addFunction("rov_setFileDefaults", 1,
            new ITIBrowserFunction() 
            {
                public String execute(Object[] arguments)
                {
                    if (arguments.length >= 1 && arguments[0] instanceof String) {
                        System.out.println("jxbrowser.file.upload.initial.path = " + (String)arguments[0]);
                        browser.setData("jxbrowser.file.upload.initial.path", (String)arguments[0]);
                        browser.setData("jxbrwoser.file.upload.initial.path", (String)arguments[0]);
                    }
                    if (arguments.length >= 2 && arguments[1] instanceof String) {
                        System.out.println("jxbrowser.file.download.initial.path= " + (String)arguments[1]);
                        browser.setData("jxbrowser.file.download.initial.path", (String)arguments[1]);
                        browser.setData("jxbrwoser.file.download.initial.path", (String)arguments[1]);
                    }
                    return null;
                }
            });

        // load local web content
        try {
            // The port lookup and setUrl share one try block, so any Throwable from either call
            // switches to the fallback URL.
            int port = CCSHttpServer.getPort();
            browser.setUrl("http://127.0.0.1:" + port + "/com.ti.rov/");
        }
        catch (Throwable e) {
            // Fall back to loading content from web server
            browser.setUrl("http://www.vendor.example/");
        }
    }

    /*
     * @see IWorkbenchPart#dispose
     */
    public void dispose()
    {
        // Dispose resources ...
        if (browser != null) {
            browser.dispose();
        }
    }

    /*
     * @see IWorkbenchPart#setFocus
     */
    public void setFocus()
    {
        // Accept focus ...
        if (browser != null) {
            browser.setFocus();
        }
    }
}
