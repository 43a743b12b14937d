/*
 * Stores a list of product descriptors with Java serialization, together with the XDC path they
 * were built for, in a file named .productview.dat under a given directory. read loads both into
 * memory, validate checks them against the current path, write stores a new pair and clear deletes
 * the file. Every failure is swallowed, and a null directory makes read, write and clear do
 * nothing.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;

public class ProductViewCache
{
	private String cacheFile = null;
	private String cachedXdcPath = null;
	private List<ProductDescriptor> cachedProdDescList = null;

	public ProductViewCache(String backFilePath)
	{
		if(backFilePath != null)
		this.cacheFile = backFilePath+'/'+".productview.dat";
	}
	
	public List<ProductDescriptor> read()
	{
		this.cachedProdDescList = null;
		this.cachedXdcPath = null;

		if(this.cacheFile == null){
			return null;
		}
		
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(this.cacheFile);
			BufferedInputStream in = new BufferedInputStream(fis);
			ObjectInputStream ois = new ObjectInputStream(in);
			// Objects must be read in the order write stores them, path first and then list. If
			// the list cannot be read it stays null, so read returns null and validate returns
			// false.
			this.cachedXdcPath = (String)ois.readObject();
			this.cachedProdDescList = (List<ProductDescriptor>)ois.readObject();
		}catch(Exception exc){
		}finally{
			try{if(fis != null)fis.close();}catch(IOException e){}
		}
		return this.cachedProdDescList;
	}
	
	/**
	 * Depends on a prior read, and xdcPath must be non-null. For example, after reading a list
	 * cached for path P, validate(P, refs) is true and any other path gives false.
	 */
	public boolean validate(String xdcPath, List<String> xdcRefs)
	{		
		if(this.cachedProdDescList == null){
			return false;
		}
		
		if(!xdcPath.equals(this.cachedXdcPath)){
			return false;
		}
		return true;
	}

	public void clear(){
		if(this.cacheFile == null){
			return;
		}
		
		try{
			File f = new File(this.cacheFile);
			f.delete();
		}
		catch(Exception e){
			
		}
	}
	
	public void write(String xdcPath,List<ProductDescriptor> descList)
	{	
		if(this.cacheFile == null){
			return;
		}

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			fos = new FileOutputStream(this.cacheFile);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			oos = new ObjectOutputStream(out);
			oos.writeObject(xdcPath);
			oos.writeObject(descList);
		} catch (FileNotFoundException e) { }
		 catch (IOException e) {}  
		finally{
			try{if(oos != null)oos.close();}catch(IOException e){}
			try{if(fos != null)fos.close();}catch(IOException e){}
		}
	}
}
