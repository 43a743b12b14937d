/*
 * Routes each tree content request to a provider chosen per element by an
 * ITreeContentProviderProvider, so parts of one tree can be served by different providers. When no
 * provider is returned, getChildren, getParent and getElements answer null and hasChildren answers
 * false. dispose and inputChanged do nothing and are not passed on.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Delegating content provider.
 *
 */
public class DelegatingContentProvider implements ITreeContentProvider {
	
	ITreeContentProviderProvider providerSource;

	public DelegatingContentProvider(ITreeContentProviderProvider providerSource) {
		super();
		this.providerSource = providerSource;
	}
	
	protected ITreeContentProvider getProvider(Object obj) {
		// The source is asked again on every call, so nothing is cached between requests.
		return providerSource.getContentProvider(obj);
	}
	
	public Object[] getChildren(Object element) {
		ITreeContentProvider provider = getProvider(element);
		if (provider != null) {
			return provider.getChildren(element);
		}
		else {
			return null;
		}
	}

	public Object getParent(Object element) {
		ITreeContentProvider provider = getProvider(element);
		if (provider != null) {
			return provider.getParent(element);
		}
		else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		ITreeContentProvider provider = getProvider(element);
		if (provider != null) {
			return provider.hasChildren(element);
		}
		else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		ITreeContentProvider provider = getProvider(inputElement);
		if (provider != null) {
			return provider.getElements(inputElement);
		}
		else {
			return null;
		}
	}

	public void dispose() {

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
