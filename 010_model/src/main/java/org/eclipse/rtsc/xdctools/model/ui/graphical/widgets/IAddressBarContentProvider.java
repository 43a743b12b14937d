package org.eclipse.rtsc.xdctools.model.ui.graphical.widgets;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * Content of an address bar: the tree of contributions (products, folders, modules) with their labels and
 * tooltips; its listeners are told when the tree is rebuilt.
 */
public interface IAddressBarContentProvider extends ITreeContentProvider {

    interface IChangedListener {
        void onChanged();
    }

    ILabelProvider getLabelProvider();

    ILabelProvider getTooltipProvider();

    AddressBarWidget.IAddressBarContribution findElement(ModelObject obj);

    AddressBarWidget.IAddressBarContribution findFolder(String folderName);

    void attachContribution(AddressBarWidget.IAddressBarContribution addressBarElement,
            AddressBarWidget.IAddressBarContribution addressBarElementRoot);

    void addChangedListener(IChangedListener listener);

    void removeChangedListener(IChangedListener listener);

    void dispose();
}
