/*
 * Supplies the text and icons of a table of ModelObjects and keeps the table current as those
 * objects change. Labelling an object registers this provider as its change listener, so every row
 * shown is watched. Change notifications are filtered by property and by value, then turned into
 * an asynchronous refresh of the single row on the UI thread. An optional column map lets the
 * viewer's columns be reordered or hidden over the fixed logical columns 0 to 3. Disposing
 * unregisters from every watched object.
 */
package org.eclipse.rtsc.xdctools.model.viewer.tabset;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.XDocHelper;
import org.eclipse.swt.graphics.Image;

import xdc.services.spec.Node;

public class TabDataDetailsLabelProvider 
extends LabelProvider
implements ITableLabelProvider, IModelObjectChangeListener {
    private StructuredViewer viewer;
    /**
     * Objects this provider is registered on, so each is registered once and all can be
     * unregistered on dispose.
     */
    private Set <ModelObject> listeningTo = new HashSet <ModelObject>();
    /**
     * Maps a viewer column index to a logical column; null means the indexes match, otherwise it
     * needs an entry for every viewer column.
     */
    private int [] columnMap = null;
    private XDocHelper xdocHelper = new XDocHelper();
    public StructuredViewer getViewer() {
        return viewer;
    }
    public void setViewer(StructuredViewer viewer) {
        this.viewer = viewer;
    }
    public void setColumnMap(int [] columnMap){
        this.columnMap = columnMap;
    }
    public int [] getColumnMap(){
        return columnMap;
    }
    public String getColumnText(Object element, int columnIndex) {

        Object result = null;
        if(! (element instanceof ModelObject)){
            return "";
        }
        ModelObject object = (ModelObject)element;

        // add this object to the list of objects we're listening to if we've
        // not done so already
        if(! listeningTo.contains(object)){
            object.registerChangeListener(this);
			listeningTo.add(object);
		}

        if(columnMap != null){
            // With a map of {0, 3}, viewer column 1 shows logical column 3, the documentation
            // text.
            columnIndex = columnMap[columnIndex];
        }
        
        String      result_s    = null; // String result
        // Logical columns are 0 name, 1 display value, 2 type name, 3 documentation text; any
        // other index gives an empty string.
        switch(columnIndex) {
            case 0 :
                result_s  = object.getName();
                break;
            case 1 :
                result_s  = object.getDisplayValue();
                break;
            case 2 :
                result_s = object.getTypeAttrs().getTypeDisplayName();
                // The type name is trimmed only when the object's parent has a spec node.
                if (result_s != null && object.getParent().getSpecObj() != null) {
                    result_s = filterDisplayText(result_s, object);
                }
                break;
            case 3 :
                Node spec_obj = object.getSpecObj();
                // Carriage returns, newlines and tabs are removed so the text fits on one table
                // row.
                result_s = spec_obj != null ? 
                           xdocHelper.getText(spec_obj).replaceAll("\\r|\\n|\\t","") : 
                           "";
                break;
            default :
                result_s = "";
                break;
        }

        // convert String result to expected object
        result = result_s;

        return (String) result;
    }
    
    /*!
     *  ======== filterDisplayText ========
     *  Filter the text to remove the owner prefix.
     * 
     *  @path = the value or type text
     *  @obj  = the ModelObject associated with the path
     */
    protected String filterDisplayText(String path, ModelObject obj)
    {
        // Walks up to the nearest module ancestor and removes that module's id from the front of
        // the text when the id ends at a name boundary. With id "a.b.M", "a.b.M.Config" becomes
        // ".Config" and then "Config", while "a.b.Mod" is left whole because "od" continues the
        // name.
        String text = path;
        
        //  Get the module ModelObject
        while (obj != null && !obj.isModule()) {
            obj = obj.getParent();
        }
        String prefix = (obj != null) ? obj.getId() : null;
        
        //  Now filter the path if necessary
        if (prefix != null && text.startsWith(prefix) && text.length() > prefix.length()) {
            String suffix = text.substring(prefix.length());
            // A letter, digit, underscore-like or dash character after the prefix means the prefix
            // is only part of a longer name, so nothing is removed.
            if (!(Character.isLetterOrDigit(suffix.charAt(0)) |
                  Character.getType(suffix.charAt(0)) == Character.CONNECTOR_PUNCTUATION |
                  Character.getType(suffix.charAt(0)) == Character.DASH_PUNCTUATION)) {
                text = suffix;
                // Drops one leading separator left by the prefix, such as a dot or a closing
                // bracket.
                if (Character.getType(text.charAt(0)) == Character.END_PUNCTUATION |
                    Character.getType(text.charAt(0)) == Character.OTHER_PUNCTUATION) {
                    text = text.substring(1);
                }
            }
        }
        
        return (text);
    }    
    
    public Image getColumnImage(Object element, int columnIndex) {
        Image image = null;
        if(columnMap != null){
            columnIndex = columnMap[columnIndex];
        }
        switch(columnIndex) {
            case 0 :
                // Only logical column 0 has an icon, and only for the task error and warning keys;
                // other keys and other columns give null.
                if(columnIndex == 0 && element instanceof ModelObject){
                    String imageKey = ((ModelObject)element).getImageKey();

                    if(imageKey == null){
                        return null;
                    }
                    if(imageKey.compareTo("image.task_error") == 0
                            || imageKey.compareTo("image.task_warn") == 0){
                        image = ((ModelObject)element).getImage();
                        break;
                    }
                }
        }
        return image;
    }
    public void notifyModelObjectChangeListeners(final ModelObject object) {
        if(viewer == null){
        	return;
        }
        // Refresh runs later on the display's UI thread, so the control may be disposed by then,
        // which the check inside guards.
        viewer.getControl().getDisplay().asyncExec(new Runnable(){
           public void run() {
               if(viewer != null && 
                       viewer.getControl() != null && 
                       ! viewer.getControl().isDisposed()){
                   viewer.refresh(object);
               }
           }
        });
    }
	public void notifyModelObjectChangeListeners(PropertyChangeEvent event) {
        if(viewer == null || event == null){
            return;
        }
        String property = event.getProperty();
        // Only value and format changes alter what a row shows; other properties are ignored.
        if(! (property.equals("currentvalue") || 
              property.equals("format"))) {
            return;
        }

        if(! (event.getSource() instanceof ModelObject)){
            return;
        }
        
        // optimization: check to see if the new value is the old value
        Object oldV = event.getOldValue();
        Object newV = event.getNewValue();
        // Equal old and new values need no refresh; a null old value always refreshes.
        if(oldV != null && oldV.equals(newV)) {
            return;
        }
        notifyModelObjectChangeListeners((ModelObject)event.getSource());
	}

    private void removeChangeListeners() {
		for(ModelObject object: listeningTo){
			object.removeChangeListener(this);
		}
        listeningTo.clear();
	}

	@Override
    public void dispose() {
    	// Unregister from every watched object before the base class disposes.
    	removeChangeListeners();
        super.dispose();
    }

}
