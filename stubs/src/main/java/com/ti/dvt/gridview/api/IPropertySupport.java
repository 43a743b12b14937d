// Stand-in for the grid view API's data-source interface (com.ti.dvt.gridview, not served): the grid asks it for
// the left-hand tree, each node's tabs and each tab's data.
package com.ti.dvt.gridview.api;

import java.beans.PropertyChangeListener;
import java.text.Format;

import org.eclipse.jface.viewers.ICellEditorValidator;

public interface IPropertySupport {

    /** The data is still being fetched; the grid shows the message and the percentage. */
    class DataNotAvailableException extends Exception {
        private static final long serialVersionUID = 1L;
        private int percentage;

        public DataNotAvailableException(String message) { super(message); }
        public int getPercentage() { return percentage; }
        public void setPercentage(int percentage) { this.percentage = percentage; }
    }

    /** The data can't be had; the grid shows the message. */
    class ReadingErrorException extends Exception {
        private static final long serialVersionUID = 1L;

        public ReadingErrorException(String message) { super(message); }
    }

    Node[] getParentNodes() throws DataNotAvailableException, ReadingErrorException;
    Node getChildNode(Node parent, int index) throws DataNotAvailableException;
    Node[] getChildNodes(Node parent) throws DataNotAvailableException;
    Property[] getNodeProperties(Node node) throws DataNotAvailableException;
    Property getNodeProperty(Node node, int index) throws DataNotAvailableException;
    Object getPropertyValue(Node node, Property property) throws DataNotAvailableException, ReadingErrorException;
    Format getPropertyFormat(Node node, Property property) throws DataNotAvailableException;
    ICellEditorValidator getPropertyValidator(Node node, Property property) throws DataNotAvailableException;
    Tab[] getNodeTabs(Node node);
    IPropertySupport getTabInterface(Node node, Tab tab);
    void setPropertyFreeze(Node node, boolean freeze) throws DataNotAvailableException;
    void setPropertyValue(Node node, Property property, Object value) throws DataNotAvailableException;
    int getNumOfChildNodes(Node parent) throws DataNotAvailableException;
    int getNumOfNodeProperties(Node parent) throws DataNotAvailableException;
    boolean addPropertyChangeListener(PropertyChangeListener listener);
    boolean removePropertyChangeListener(PropertyChangeListener listener);
    void beginRefresh();
    void endRefresh();
    void refresh();
    void freeze(boolean freeze);
    void initialize();
    void shutdown();
    ViewDisplaySetting getDisplaySettings();
}
