/*
 * Hands its file to the reload listener when run, and does nothing when there is no listener; the
 * file is fixed when the action is made.
 */
package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.data.IReloadListener;

import java.io.File;

import org.eclipse.jface.action.Action;

/**
 * Reads a page description file again and shows it anew.
 */
public class ReloadPageAction extends Action {

	private final IReloadListener listener;

	private final File file;

	public ReloadPageAction(IReloadListener listener, File file) {
		super("&Reload Page");
		this.listener = listener;
		this.file = file;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onReload(file);
		}
	}
}
