/*
 * Carries the inputs of a file-object worker, which are a file, a repository root and a display
 * level fixed at construction, plus a slot for the FileObject the worker produces.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;

import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;

public class FileObjectViewWorkerElem extends ViewWorkerElem
{
	private File file = null;
	private ModelObjectRoot repoRoot = null;
	private int displayLevel = 0;
	private FileObject fileObj = null;
	
	FileObjectViewWorkerElem(File file, ModelObjectRoot repoRoot,int displayLevel) {
		super("Finding RTSC Repositories");
		this.file = file;
		this.repoRoot = repoRoot;
		this.displayLevel = displayLevel;
	}
	
	File getFile(){
		return this.file;
	}
		
	ModelObjectRoot getRepoRoot(){
		return this.repoRoot;
	}
	
	int getDisplayLevel(){
		return this.displayLevel;
	}
	
	/**
	 * Set after construction, so getFileObject returns null until then.
	 */
	void setFileObject(FileObject fileObj){
		this.fileObj = fileObj;
	}
	
	FileObject getFileObject(){
		return this.fileObj;
	}
}
