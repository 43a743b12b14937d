package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.data.IReloadListener;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;

import org.eclipse.swt.widgets.Display;

public class ModelReloadableFile implements IModelChangedListener {

	private IModelString adapter;
	private File currentFile;
	private IFileLocator fileLocator;
	private IReloadListener reloadListener;

	/**
	 * Create a reloadable path linked to a model value.
	 *
	 * @param ctx widget factory context providing binding, file locator and reload listener
	 * @param file URI of the model value holding the path
	 */
	public ModelReloadableFile(WidgetFactoryContext ctx, IUriString file) {
		adapter = UriString.bind(file, ctx.getBindingContext(), this);
		fileLocator = ctx.getFileLocator();
		reloadListener = ctx.getReloadListener();
	}

	/**
	 * Get the path that this wraps, resolved to an absolute file. If the
	 * binding is stale, currentFile will be null.
	 *
	 * @return the resolved file, or null if the binding is stale
	 */
	public File getFile() {

	    if (adapter == null || !adapter.isStale()) {
    		String newRelativePath = (adapter != null ? adapter.getString() : "");
    		// strip quotes, if present
    		if (newRelativePath.startsWith("\"") && newRelativePath.endsWith("\"")) {
    			newRelativePath = newRelativePath.substring(1, newRelativePath.length() - 1);
    		}
    		currentFile = fileLocator.getAbsolutePath(newRelativePath);

    		// stop listening for changes if we have no listener
    		if (reloadListener == null && adapter != null){
    			adapter.removeChangeListener(this);
    		}
	    }
	    else {
	        currentFile = null;
	    }

        return currentFile;
	}

	@Override
	public void updateWidgetFromObjectModel() {
		if (reloadListener == null) {
			return;
		}

		File prevFile = currentFile;
		getFile();

		if (currentFile != null && !currentFile.equals(prevFile)) {
			final IReloadListener listener = reloadListener;
			final File file = currentFile;
			Display.getCurrent().asyncExec(
                new Runnable() {
                    public void run() {
                        listener.onReload(file);
                    }
                }
            );
		}
	}

	/**
	 * Unbind the adapter
	 */
	public void dispose() {
		adapter = UriString.unbind(adapter, this);
	}

	/**
	 * Is the binding stale
	 * @return whether this binding is stale
	 */
	public boolean isStale() {
		if (adapter != null && adapter.isStale()) {
			return true;
		}

		return false;
	}
}
