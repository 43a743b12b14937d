/*
 * Action that removes each selected node from the controller's favorites and then refreshes both
 * panes. Each entry in the list is a node path, and only its last element is removed. Nothing
 * happens unless the controller is a ROVController.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;

public class RemoveFromFavoritesAction extends Action {

	IPropertySupport rovController = null;
	ArrayList<Node[]> nodelists =null;

	public RemoveFromFavoritesAction(IPropertySupport rovController2,
			ArrayList<Node[]> nodelists) {
		  super("removeFromFavs");
		  this.rovController=rovController2;
          this.nodelists=nodelists;
		    setImageDescriptor(Activator.getImageDescriptor("icons/views/bookmark_remove_2.gif"));    
	}

	@Override
	public void run() {
		for (int i = 0, pos = 0, size = nodelists.size(); i < size; i++, pos++) {
			Node[] nodelist = nodelists.get(pos);

			// Refreshes after every removal, not once at the end.
			if (rovController instanceof ROVController) {

				((ROVController) rovController)
						.removeFavourite(nodelist[nodelist.length - 1]);

				((ROVController) rovController).fireLHSRefresh();
				((ROVController) rovController).refresh();

			}
		}
	}

}
