/*
 * Keeps a shared count of open configuration editors whose modules have a snippets XML file, and
 * answers the property test with true while that count is above zero. The constructor registers
 * this tester as a part listener on the active page. When an editor that provides config content
 * is activated and is not already tracked, a per-editor content listener is attached. Each
 * listener rescans the modules on every content change and changes the count only when its own
 * flag flips. It withdraws its share when the editor closes.
 */
package com.ti.grace.ui.snippets;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedEvent;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedListener;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SnippetsAvailablePropertyTester extends PropertyTester implements IPartListener {

	/**
	 * Each listener adds at most one, so two editors with snippets give 2.
	 */
	int snippetAvailableEditorsCount = 0;

	private final Set<IConfigEditorContentProvider> listenedEditors = new HashSet<IConfigEditorContentProvider>();

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			final IEditorPart editorPart = (IEditorPart)part;
			// The result of add is the guard, so reactivating a tracked editor does not attach a
			// second listener.
			if (editorPart instanceof IConfigEditorContentProvider
					&& listenedEditors.add((IConfigEditorContentProvider)editorPart)) {
				new SnippetsEditorContentListener((IConfigEditorContentProvider)editorPart);
			}
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

	public SnippetsAvailablePropertyTester() {
		try {
			// If any step of this chain throws, the exception is swallowed, no editors are ever
			// tracked and test stays false.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(this);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Receiver, property, args and expectedValue are ignored.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (snippetAvailableEditorsCount > 0)
			return true;
		return false;
	}

	private class SnippetsEditorContentListener implements IConfigEditorContentChangedListener {

		private IConfigEditorContentProvider editor;
		/**
		 * Ensures this editor is counted at most once.
		 */
		boolean snippetsAvailable = false;

		public SnippetsEditorContentListener(IConfigEditorContentProvider provider) {
			editor = provider;
			editor.addContentChangedListener(this);
		}

		@Override
		public void onContentChanged(IConfigEditorContentChangedEvent event) {
			int count = event.getModuleCount();
			// snippets are available if any module has a <module>.snippets.xml file
			while (count-- > 0) {
				File snippetFile = new File(event.getModuleRootDirectory(count) + '/' + event.getModuleName(count) + ".snippets.xml");
				if (snippetFile.exists())
				{
					if (!snippetsAvailable) {
						snippetsAvailable = true;
						snippetAvailableEditorsCount++;
					}
					return;
				}
			}
			// No module matched, or there were no modules.
			if (snippetsAvailable) {
				snippetsAvailable = false;
				snippetAvailableEditorsCount--;
			}
		}

		@Override
		public void onEditorClosed() {
			// Untracking lets a later activation of this editor attach a fresh listener.
			listenedEditors.remove(editor);
			if (snippetsAvailable) {
				snippetsAvailable = false;
				snippetAvailableEditorsCount--;
			}
		}
	};

}
