/*
 * Adds one folder object per package-path repository to a group node, one repository at a time.
 * initialize collects the repositories: directories only, duplicates removed by canonical path
 * and, with otherOnly, product repositories left out. scheduleNext starts a worker for the next
 * one, and done adds the worker's folder object and calls scheduleNext again. This chain keeps the
 * children in package-path order; when the list runs out the job is marked complete and the group
 * is refreshed.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 * Fills a group node of the package view with one folder object per repository of the package
 * path, one repository after the other in path order. With otherOnly the repositories of the
 * products shown in the product view are left out ("Other Products").
 */
public class RepositoryViewJob extends AbstractViewJob {
	private Model model;
	private ModelObjectRoot repoRoot;
	private boolean otherOnly;
	private Iterator<File> iter;
	private boolean complete = false;

	public RepositoryViewJob(ModelPreferencesDelegate prefs, Model model, IModelObjectTreeViewerAdapter viewer,
			ModelObjectRoot repoRoot, boolean otherOnly) {
		super(prefs, viewer);
		this.model = model;
		this.repoRoot = repoRoot;
		this.otherOnly = otherOnly;
	}

	public void initialize() {
		XDCLogger.Entering(getClass().getSimpleName(), "initialize");
		complete = false;
		List<File> repos = new ArrayList<File>();
		Set<String> productRepos = new HashSet<String>();
		if (otherOnly) {
			// Keys of the repository-to-plug-in map are cast to String and canonicalised so they
			// compare with the package path entries.
			for (Object r : getRTSCProjectProperties().getRepository2PluginNameMap().keySet()) {
				productRepos.add(canonical(new File((String) r)));
			}
		}
		Set<String> seen = new HashSet<String>();
		for (File repo : getModelDB().getSpecSession().getPackagePath()) {
			String path = canonical(repo);
			// For example, entries "/r/x" and "/r/./x" share one canonical path, so only the first
			// is kept; an entry that is not an existing directory is dropped.
			if (repo.isDirectory() && !productRepos.contains(path) && seen.add(path)) {
				repos.add(repo);
			}
		}
		// The iterator is the cursor that initialize and done share.
		iter = repos.iterator();
		scheduleNext();
		XDCLogger.Exiting(getClass().getSimpleName(), "initialize");
	}

	/** Takes the repositories out of the group. */
	public void removeRepositories() {
		// Only the children and the view change; the completion flag and the iterator are left as
		// they are.
		repoRoot.removeChildren();
		refreshRepositoryView(repoRoot, false, 1);
	}

	private void scheduleNext() {
		if (iter.hasNext()) {
			// Only one worker runs at a time; the next one is started from done.
			scheduleFileObjectWorkerThread(iter.next(), repoRoot, ModelObject.LEVEL_UNIT);
		}
		else {
			complete = true;
			refreshRepositoryView(repoRoot, true, 1);
		}
	}

	/**
	 * Falls back to the absolute path when resolution fails, so every entry still gets a key to
	 * compare.
	 */
	private static String canonical(File f) {
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	public void done(IJobChangeEvent event) {
		try {
			// Any failure here, including a cast failure, is logged like any other error.
			ViewWorkerElem elem = ((ViewWorkerThread) event.getJob()).getViewWorkerElem();
			// Compares by identity: ViewWorkerThread returns this exact constant on success and a
			// new error status on failure, in which case the repository is skipped.
			if (event.getResult() == Status.OK_STATUS && elem instanceof FileObjectViewWorkerElem) {
				FileObject fo = ((FileObjectViewWorkerElem) elem).getFileObject();
				if (fo != null) {
					repoRoot.addChild(fo);
				}
			}
		} catch (Exception exc) {
			XDCLogger.LogException(exc);
		}
		// Called even after a failure, so one bad repository does not stop the rest or leave the
		// job incomplete.
		scheduleNext();
	}

	public void aboutToRun(IJobChangeEvent event) {}

	public void awake(IJobChangeEvent event) {}

	public void running(IJobChangeEvent event) {}

	public void scheduled(IJobChangeEvent event) {}

	public void sleeping(IJobChangeEvent event) {}

	public boolean isJobComplete() {
		return complete;
	}
}
