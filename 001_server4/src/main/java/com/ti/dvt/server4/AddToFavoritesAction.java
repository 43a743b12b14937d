/*
 * JFace action that adds each given node path to an ROVController's favourites. Each Node[] is a
 * path; its non-null display names are joined with dots into the label, so nodes A, B, C give
 * "A.B.C", and the last node is stored with that label and the array of names.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;

public class AddToFavoritesAction extends Action {

	ArrayList<Node[]> nodelists = null;
	IPropertySupport rovController = null;

	public AddToFavoritesAction(IPropertySupport rovController, ArrayList<Node[]> nodelists) {
    	super("addtoFavs");
    	this.nodelists = nodelists;
    	this.rovController = rovController;
    	setImageDescriptor(Activator.getImageDescriptor("icons/views/bookmark_add_2.gif"));
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run(){
		String label = "";
		int count = nodelists.size();
		for(int i = 0; i < count; i++){
			Node nodelist[] = nodelists.get(i);
			StringBuffer sbuff = new StringBuffer();
			String path[] = new String[nodelist.length];
			for(int j = 0; j < nodelist.length; j++){
				Node n = nodelist[j];
				// A null node leaves its slot in path null and adds nothing to the label.
				if(n != null){
					path[j] = n.getDisplayName();
					sbuff.append(n.getDisplayName());
					if(j != (nodelist.length-1))
						sbuff.append(".");
				}
			}
			// Nothing is added unless the controller is an ROVController; for one, the view is
			// refreshed after each path is added.
			label = sbuff.toString();
	    	//add to fav items
	    	if(rovController instanceof ROVController){
	    		((ROVController)rovController).addToFavourite(nodelist[nodelist.length - 1],
	    				label, path);
	    		((ROVController)rovController).refresh();
	    		((ROVController)rovController).fireLHSRefresh();
	    	}
		}
	}
    
}
