/*
 * Turns an activated form hyperlink into an action chosen by the form of its href. An empty href
 * re-selects the current model item, literal and help: links open help, ref: links select another
 * instance, and file links open an editor. Web links go to an external browser, value links are
 * bound and dispatched again, email: goes to the operating system, and action: runs a bound
 * handler. linkActivated passes this instance's three contexts to the static onLinkActivated,
 * which other code can call directly.
 */
package com.ti.ccstudio.grace.ui.widgets;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.actions.ViewPageSourceAction;

import java.io.File;
import java.net.URL;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Listens for {@link org.eclipse.ui.forms.widgets} links being activated,
 * decides on what they mean, and acts appropriately.
 * 
 * This handles internal links and transfers others (such as http/email) to the
 * operating system for browsing by the user.
 * 
 */
public class HyperLinkListener extends HyperlinkAdapter {
	IModelContext modelContext;
	IBindingContext bindingContext;
	IFileLocator locator;

	HyperLinkListener(IModelContext modelContext,
			IBindingContext bindingContext, IFileLocator locator) {
		this.modelContext = modelContext;
		this.bindingContext = bindingContext;
		this.locator = locator;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// A non-String href is treated as an empty link, so it selects the current item.
		Object obj = e.getHref();
		String path = obj != null && obj instanceof String ? (String) obj
				: null;

		onLinkActivated(path, e.getLabel(), modelContext, bindingContext,
				locator);
	}

	public static void onLinkActivated(String uri, String name,
			IModelContext modelContext, IBindingContext bindingContext,
			IFileLocator locator) {
		try {
			// The first matching test wins, and a uri that matches none of them is ignored without
			// error.
			if (uri == null || uri.length() == 0) {
				// current (e.g., describing)
				modelContext.onHotLinkSelected(
						modelContext.getCurrentName(), name);
			} else if (UriUtility.isLiteral(uri)) {
				// actual help topic/context
				// eg 'literal:configuring-group'
				PlatformUI.getWorkbench().getHelpSystem()
						.displayHelp(UriUtility.getPath(uri));
			} else if (uri.startsWith("help:")) {
				String path = UriUtility.getPath(uri);
				// eg 'help:literal:configuring-group'
				if (UriUtility.isLiteral(path)) {
					IContext context = HelpSystem
							.getContext(UriUtility.getPath(path));
					// A null context shows nothing; with no related topics, the context itself is
					// displayed instead of its first topic.
					if (context != null) {
						IHelpResource[] topics = context.getRelatedTopics();
						if (topics != null && topics.length > 0) {
							PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
									topics[0].getHref());
						} else {
							PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
						}
					}
				} else {
					// Relative file uris are made absolute through the locator before the help
					// system receives them.
					PlatformUI.getWorkbench().getHelpSystem()
							.displayHelpResource(
									toAbsolutePath(path, locator));
				}
			} else if (UriUtility.isReference(uri)) {
				// refer to another instance
				// eg 'ref:other-config-name
				modelContext.onHotLinkSelected(
						UriUtility.getPath(uri), name);
			} else if (UriUtility.isFile(uri)) {
				// open a specific file
				openFileInEditor(UriUtility.getPath(uri), name, 
						locator);
			} else if (UriUtility.isHtml(uri)) {
				// web link
				URL url = new URL(uri);
				IWebBrowser browser = PlatformUI.getWorkbench()
						.getBrowserSupport().getExternalBrowser();
				if (browser != null) {
					browser.openURL(url);
				}
			} else if (UriUtility.isValue(uri)) {
				// turn value into appropriate uri
				IUriString uriString = UriString.factory
						.parseUri(uri, true);
				// The bound string is read once and then unbound; a null bind result ends the
				// click silently.
				IModelString theloc = UriString
						.bind(uriString, bindingContext, null);
				if (theloc != null) {
					String next = theloc.getString();
					UriString.unbind(theloc, null);
					// A resolved literal name becomes a ref: link, so it selects another instance
					// instead of opening help.
					if (next != null && next.length() > 0
							&& UriUtility.isLiteral(next)) {
						next = "ref:" + next;
					}
					// Recursion dispatches the resolved uri; an empty result selects the current
					// item.
					onLinkActivated(next, name, modelContext, bindingContext,
							locator);
				}
			} else if (uri.startsWith("email:")) {
				Program.launch(uri);
			} else if (uri.startsWith("action:")) {
				// The path names a handler in the binding context; it runs with an empty
				// ExecutionEvent, and nothing happens if none is bound.
				IHandler handler = bindingContext.bindAction(UriUtility
						.getPath(uri));
				if (handler != null) {
					handler.execute(new ExecutionEvent());
				}
			}
		} catch (Exception e) {
			// Failures such as a malformed web URL or a failing handler are only printed, so the
			// click has no further effect.
			e.printStackTrace();
			return;
		}
	}

	private static final String LINE = "line ";
	
	public static void openFileInEditor(String path, String lineinfo,
			IFileLocator locator) {
		int lineNum = 0;
		if(lineinfo != null) {
			int index = lineinfo.lastIndexOf(LINE);
			if (index >= 0) {
				String num = lineinfo.substring(index + LINE.length()).trim();
				try {
					lineNum = Integer.parseInt(num);
				}
				catch(Exception e) {
					;
				}
			}
		}
		File file = locator.getAbsolutePath(path);
		// Only an existing regular file is opened; directories and missing paths are ignored.
		if(file.exists() && file.isFile()) {
			ViewPageSourceAction.openFileInEditor(file, lineNum);
		}
	}

	public static String toAbsolutePath(String uri, IFileLocator locator) {
		if (UriUtility.isFile(uri)) {
			String p = UriUtility.getPath(uri);
			if (!p.startsWith("//")) {
				uri = "file://" + locator.getAbsolutePath(p).getPath();
			}
		}
		// Uris that are not file uris are returned unchanged.
		return uri;
	}
}
