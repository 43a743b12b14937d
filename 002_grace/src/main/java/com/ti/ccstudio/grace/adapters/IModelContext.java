/*
 * Model-side services for a page: hover text and problem reports per GUID, creation of binding
 * contexts and of details contexts for a string binding, file lookup, and write checks on a
 * binding. It also receives hot link selections.
 */
package com.ti.ccstudio.grace.adapters;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelString;

import java.io.File;

public interface IModelContext extends HotLinkListener {
	String getHoverText(String guid);
	IProblemReport getProblemReport(String guid);
	IModelBindingContext createBindingContext();
	IModelContext createDetailsModelContext(IModelString uri); 
	String getCurrentName();
	File findFile(File filenameAbsolute, File relativeTo);
	boolean isWritable(IBind adapter);
}
