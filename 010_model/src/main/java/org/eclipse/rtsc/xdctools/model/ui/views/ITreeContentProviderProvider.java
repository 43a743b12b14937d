/*
 * Lookup that DelegatingContentProvider asks, for every element, which tree content provider
 * answers its queries; null means none.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;

public interface ITreeContentProviderProvider {
    /**
     * Providers may chose to provide one provider for all elements or
     * a different based upon the element.
     * @param element the tree element
     * @return the content provider for the element, or null if there is none
     */
    public ITreeContentProvider getContentProvider(Object element);
}
