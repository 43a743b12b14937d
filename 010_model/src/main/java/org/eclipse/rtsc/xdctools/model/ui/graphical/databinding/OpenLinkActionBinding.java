/*
 * Handles a link activated in the UI. When run as a bind action, it reads the "href" and "label"
 * parameters and handles the link later on the SWT display thread, then reports the
 * parameter-reading status to the callback. The static routing method tests the path against
 * several link forms in a fixed order. The first form that matches decides whether the link opens
 * in the workbench help system, an editor, an external browser or the operating system's launcher.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.ccstudio.grace.data.AbsoluteFileLocator;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.ui.widgets.HyperLinkListener;

import java.net.URL;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenLinkActionBinding extends AbstractBindAction {

    /**
     * Passed to onLinkActivated on every run to resolve relative help paths and file links.
     */
    private IFileLocator locator = new AbsoluteFileLocator();
    public OpenLinkActionBinding(AbstractBindFactory factory) {
        super(factory);
    }
    
    public void run(Object parameter, final IFinishedWithResult callback) {
        // getParameter writes its status into this one-slot array, and whatever the slot holds
        // after both reads is what the callback receives.
        IStatus[] statuses = new IStatus[1];
        final String href = (String)getParameter(parameter, "href", String.class, statuses);
        final String label = (String)getParameter(parameter, "label", String.class, statuses);
        final IStatus statusResult = statuses[0];
        
        // onLinkActivated catches its own exceptions, so the callback is still called when opening
        // the link fails.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                onLinkActivated(href, label, locator);
                callback.done(statusResult, null);
            }});

    }


    /**
     * The branches are tried in order and the first match wins: empty, literal, "help:", file,
     * HTML, "email:". A path matching none of them does nothing.
     */
    public static void onLinkActivated(String path, String label, IFileLocator composite) {

        try {
        	// A null or empty path is ignored.
        	if( path == null || path.length() == 0 ) {
            }
            /* lit: */
            else if( UriUtility.isLiteral(path) ) {
                PlatformUI.getWorkbench().getHelpSystem()
                          .displayHelp(UriUtility.getPath(path));
            }
            else if (path.startsWith("help:")) {
            	// The "help:" prefix is removed first. A literal remainder is reduced again and
            	// looked up as a help context, which shows its first related topic if it has one
            	// and otherwise the context itself. A context that is not found shows nothing.
            	path = UriUtility.getPath(path);
            	if( UriUtility.isLiteral(path)) {
            		IContext context = HelpSystem.getContext(UriUtility.getPath(path));
            		if (context != null) {
            			IHelpResource[] topics = context.getRelatedTopics();
            			if (topics != null && topics.length > 0) {
            				PlatformUI.getWorkbench().getHelpSystem()
                        		.displayHelpResource(topics[0].getHref());
            			} else {
            				PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
            			}
            		}
            	}
            	else {
            	    /* Relative path requires adjustment of the context to the our bundle. */
            		PlatformUI.getWorkbench().getHelpSystem()
                	.displayHelpResource(HyperLinkListener.toAbsolutePath(path, composite));
            	}
            }
            else if (UriUtility.isFile(path)) {
                HyperLinkListener.openFileInEditor(UriUtility.getPath(path), label, composite);
            }
            /* url: */
            else if( UriUtility.isHtml(path) ) {
                // A malformed URL throws here and is caught below. If no external browser is
                // available, nothing is opened.
                URL url = new URL(path);
                IWebBrowser webBrowser = PlatformUI.getWorkbench()
                        .getBrowserSupport().getExternalBrowser();
                if( webBrowser != null ) {
                    webBrowser.openURL(url);
                }
            } else if (path.startsWith("email:")) {
                // The whole string, prefix included, is handed to the operating system's program
                // association.
                Program.launch(path);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
