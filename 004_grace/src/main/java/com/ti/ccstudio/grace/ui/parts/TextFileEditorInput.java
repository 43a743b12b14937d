/*
 * Serves a file held by an Eclipse file store as editor input, for files outside the workspace.
 * getStorage wraps the store in a read-only IStorage that opens a fresh input stream on each
 * getContents call and reports the store's name and its URI path. equals and hashCode both use the
 * file store, so two inputs on the same store compare equal.
 */
package com.ti.ccstudio.grace.ui.parts;

import java.io.InputStream;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * The input of an editor opened on a file outside the workspace.
 */
public class TextFileEditorInput extends PlatformObject implements IStorageEditorInput {

	private final IFileStore fileStore;

	public TextFileEditorInput(IFileStore fileStore) {
		this.fileStore = fileStore;
	}

	@Override
	public IStorage getStorage() throws CoreException {
		return new IStorage() {
			@Override
			public InputStream getContents() throws CoreException {
				// The 0 asks for no options and null means no progress monitor; the caller must
				// close the stream.
				return fileStore.openInputStream(0, null);
			}

			@Override
			public IPath getFullPath() {
				// The path comes from the store's URI, not its toString, which getToolTipText uses
				// instead.
				return IPath.fromOSString(fileStore.toURI().getPath());
			}

			@Override
			public String getName() {
				return fileStore.getName();
			}

			@Override
			public boolean isReadOnly() {
				// Editors opened on this input get no writable storage, so the file cannot be
				// saved through it.
				return true;
			}

			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	@Override
	public boolean exists() {
		return fileStore.fetchInfo().exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return fileStore.getName();
	}

	/**
	 * With no persistable element, the editor input is not restored when the workbench restarts.
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return fileStore.toString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TextFileEditorInput && ((TextFileEditorInput) other).fileStore.equals(fileStore);
	}

	@Override
	public int hashCode() {
		return fileStore.hashCode();
	}
}
