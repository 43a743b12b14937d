/*
 * A lazily created singleton that tracks open program configuration editors up to a limit read
 * from preferences, and notifies registered IEventListeners whenever the set or the limit changes.
 * It also maps a desktop href containing '/gc/' back to an open editor and a module path,
 * producing a ModelContext.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import com.ti.ccstudio.grace.adapters.IEventListener;
import com.ti.ccstudio.grace.databinding.ChangeListeners;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.model.ModelPlugin;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class CCSConfigEditorRegistry extends ChangeListeners<IEventListener>
		implements ChangeListeners.IVisitor<IEventListener> {

	private static CCSConfigEditorRegistry _instance = null;
	private ArrayList<ProgramConfigurationEditor> openEditors;

	public static CCSConfigEditorRegistry getInstance(){
		if(_instance == null){
			_instance = new CCSConfigEditorRegistry();
		}
		return _instance;
	}

	/**
	 * Refuses without adding when the limit is reached; e.g. with the default limit of 2 and two
	 * editors open, a third returns false. Listeners are notified only on success.
	 */
	boolean registerEditor(ProgramConfigurationEditor ed) {
		if(openEditors == null){
			openEditors = new ArrayList<ProgramConfigurationEditor>(5);
		}
		int maxAllowableEditors = getMaxAllowableEditors();
		if(openEditors.size() < maxAllowableEditors) {
			openEditors.add(ed);
			notifyChangeListeners();
			return true;
		}
		return false;
	}

	public int getMaxAllowableEditors() {
		// A missing or non-positive MaxOpenConfigEditors preference gives 2.
		int maxAllowableEditors = ModelPlugin.getDefault().getPreferenceStore().getInt("MaxOpenConfigEditors");
		if(maxAllowableEditors <= 0) {
			maxAllowableEditors = 2;
		}
		return maxAllowableEditors;
	}

	public void setMaxAllowableEditors(int maxAlloableEditors) {
		// Non-positive values are stored as 2; lowering the limit does not close editors that are
		// already open.
		ModelPlugin.getDefault().getPreferenceStore().setValue("MaxOpenConfigEditors", maxAlloableEditors > 0 ? maxAlloableEditors : 2);
		notifyChangeListeners();
	}


	void unregisterEditor(ProgramConfigurationEditor ed){
		if(openEditors != null){
			// Listeners are notified only when the editor was actually in the list.
			if(openEditors.remove(ed)){
				notifyChangeListeners();
			}
		}
	}

	public ArrayList<ProgramConfigurationEditor> getOpenEditors(){
		// Returns the live list, or null before the first registration.
		return openEditors;
	}


	public static void closeEditor(ProgramConfigurationEditor ed) {
		IWorkbenchPartSite site = ed.getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null)
				page.closeEditor(ed, true);
		}
	}

	public void notifyChangeListeners(){
		// Passes this registry as the visitor, so each listener's onEvent is called through visit.
		iterateOver(this);
	}

	@Override
	public void visit(IEventListener l) {
		l.onEvent();
	}

	public ModelContext createModelContext(String desktopHref){
		if(openEditors == null) return null;
		try{
			// If UTF-8 decoding is unavailable, only %20 escapes are turned back into spaces.
			desktopHref = URLDecoder.decode(desktopHref, "UTF-8");
		}
		catch(UnsupportedEncodingException ex){
			desktopHref = desktopHref.replaceAll("%20", " ");
		}
		// pos > 0 requires '/gc/' after the first character; the remainder must then start with
		// '<project>/<cfg file name>/' to match an editor.
		int pos = desktopHref.indexOf("/gc/");
		if(pos > 0){
			desktopHref = desktopHref.substring(pos + "/gc/".length());
			for(ProgramConfigurationEditor ed : openEditors){
				// Source-only editors have no session (and no configuration file).
				if (ed.getConfigScriptFile() == null) continue;
				IResource cfgFile = ed.getConfigFile().getResource();
				if (cfgFile == null) continue;
				IProject p = cfgFile.getProject();
				StringBuilder sb = new StringBuilder();
				sb.append(p.getName());
				sb.append('/');
				sb.append(cfgFile.getName());
				sb.append('/');
				String constructedPath = sb.toString();
				if(desktopHref.startsWith(constructedPath)){
					String relativePath = desktopHref.substring(constructedPath.length());
					Path path = new Path(relativePath);
					// If the last segment starts with index.html, the second-to-last segment is
					// used, otherwise the first; e.g. a/b/index.html gives b and a/b gives a.
					String modulePath = path.segment(path.lastSegment().startsWith("index.html") ? path.segmentCount() - 2 : 0);
					return new ModelContext(ed, modulePath);
				}
			}
		}
		return null;
	}

}
