/*
 * Wraps a configuration script as editor input, pairing it with the folder it is run from, its
 * executable and, optionally, a workspace file and project. The name, tooltip, existence check,
 * equals and hashCode all come from the script file alone. The workspace file is either set
 * directly or looked up at the script's absolute location once a project is known.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * A configuration script as editor input: the script file, the folder it is run from (root), the
 * executable it configures, and the workspace file and project when it has them.
 */
public class ConfigFile implements IEditorInput {

	private final File file;
	private final File root;
	private final ExecutableFile executableFile;
	private IFile resource = null;
	private IProject project = null;

	public ConfigFile(File file, File root, ExecutableFile executableFile) {
		this.file = file;
		this.root = root;
		this.executableFile = executableFile;
	}

	public File getFile() {
		return file;
	}

	public File getRoot() {
		return root;
	}

	public ExecutableFile getExecutableFile() {
		return executableFile;
	}

	/** The workspace file: as set, else the project's file at this file's location. */
	public IFile getResource() {
		if (resource == null && project != null) {
			// This lookup is not cached, so each call resolves the location again through the
			// workspace root.
			return project.getWorkspace().getRoot().getFileForLocation(new Path(file.getAbsolutePath()));
		}
		return resource;
	}

	public void setResource(IFile resource) {
		this.resource = resource;
		// The project is filled in only when none is set yet, so an explicitly set project is
		// kept.
		if (resource != null && project == null) {
			project = resource.getProject();
		}
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return file.getPath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		// Adapting to IFile uses only the resource that was set, not the location lookup, so it
		// can return null even when getResource finds a file.
		if (adapter == IFile.class && resource != null) {
			return adapter.cast(resource);
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Root and executable are ignored, so two inputs for the same script are equal.
		return (o instanceof ConfigFile) && ((ConfigFile) o).file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
