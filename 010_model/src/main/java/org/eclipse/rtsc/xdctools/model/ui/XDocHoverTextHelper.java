package org.eclipse.rtsc.xdctools.model.ui;

import xdc.services.spec.Node;
import xdc.services.spec.XDoc;

/**
 * The hover text of a spec node: the summary of its documentation, or null when it has none.
 */
public class XDocHoverTextHelper {

	private Node node = null;

	public void setNode(Node node) {
		this.node = node;
	}

	public String getHoverText() {
		if (node == null) {
			return null;
		}
		XDoc doc = node.makeXDoc();
		String text = (doc == null) ? null : doc.getSummary();
		return (text == null || text.trim().length() == 0) ? null : text.trim();
	}
}
