/*
 * Contract for putting a snippet item into an editor, either directly through insert or as drag
 * data for the listed transfers.
 */
package com.ti.grace.ui.snippets.core;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;

public interface ISnippetInserter {
	
	Transfer[] getTransfers();
	void setItem(ISnippetItem item);
	void setEditorPart(IEditorPart editor);
	void insert(IEditorPart part);
	void dragSetData(DragSourceEvent event, ISnippetItem data);

}
