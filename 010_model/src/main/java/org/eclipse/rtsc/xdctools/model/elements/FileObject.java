/*
 * Represents a directory in a tree of model objects, picking an icon key by whether it is the
 * root, an XDC package (contains package.xdc) or a built package (also contains
 * package/package.bld.xml). Children are built lazily: the constructor registers a builder that
 * calls addChildModelObjects, which lists package directories through PackageDirectoryFilter and
 * asks the factory for one model object per directory. hasChildren answers from that listing until
 * the build has run and from childList afterwards, while setPackage merges an existing package's
 * children and specs into this node.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import com.ti.ccstudio.grace.ui.widgets.IHoverTextHandler;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.rtsc.xdctools.model.ui.views.filters.PackageDirectoryFilter;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

public class FileObject extends ModelObject implements IAdaptable, IHoverTextHandler {
    
    public static final int s_childLevel = 1;
	
	protected final int childLevel = 1;

	public final static String ccs_base = "ccs_base";
	
    @Override
    public int getChildLevel() {
    	return 1;
    }

    protected File file;
    private File rootFile;
    
    ModelPackage pkg = null;
    
    private boolean root;
    
    public void setRoot(boolean root) {
        this.root = root;
    }

    @Override
    public boolean isRoot() {
        return root;
    }
    
    public File getRoot() {
    	return rootFile;
    }
    
    /**
     * Check if the file is a XDC package or not.
     * @param file
     *    file that may refer to a XDC package container.
     * @return  true if the specified file is a XDC package
     */
    public static boolean isPackage(File file) {
       boolean result = false;
       if(new File(file,"package.xdc").exists()) {
           result = true;
       }
       
       return result;
    }


    public static boolean isPackageBuilt(File file) {
       boolean result = false;
       if(isPackage(file)) {
          // Only a package can count as built; a plain directory always yields false.
          if(new File(file,"package/package.bld.xml").exists()) {
              result = true;
          }
       }
       return result;
       
    }

    protected void initImageKey() {
    	// The plain folder icon is the default when the directory is neither root nor a package.
    	imageKey = "image.package.folder";
   	if (isRoot()) {
    		imageKey = "image.repository_closed";
    	} else if (isPackage(file)) {
            if (isPackageBuilt(file)) {
            		imageKey = "image.package";
            } else {
        		imageKey = "image.package_notbuilt";
            }
    	}
    }	

	@Override
	protected void init(String name, Node specObj, ModelObject parent) {
		super.init(name, specObj, parent);
	}

	public FileObject(ModelObjectFactory factory, final File file, final File rootFile, final ModelObject parent, final int toLevel) {
        super(factory, (file == null) ? "" : file.getName());
        
        this.file = file;
        
		this.rootFile = rootFile;
		this.parent = parent;
		// Root status is equality between this directory and rootFile.
		root = this.file.equals(this.rootFile);

        initImageKey();

        addBuilder(new Runnable() {
			@Override
			public void run() {
				// The builder reads specPkg and specObj when it runs, not when it is registered.
				addChildModelObjects(specPkg, specObj, toLevel);
			}
		});	        
	}
	
	public void setPackage(ModelPackage pkg) {
	  this.pkg = pkg;
	  if (this.pkg != null) {
		// Package children are appended to whatever childList already holds, so calling this twice
		// adds them twice.
		childList.addAll(this.pkg.getChildren());

		specObj = this.pkg.getSpecObj();
		specPkg = this.pkg.getSpecPkg();		
	  }
	}
	
	@Override
	public ModelPackage getPackage() {
		return pkg;
	}

	@Override
	public String getName() {
		String result = "";
		if(isRoot()) {
            try {
               // The root shows its full canonical path, falling back to the bare directory name
               // if canonicalisation throws.
               result = file.getCanonicalPath();
            } catch(Exception e) {
               result = file.getName();
            }
		} else {
		    return super.getName();
		}
		return result;
	}
	
	public File getFile() {
		return file;
	}

    private File[] dirs = null;
	private File[] getDirs() {
		// Under a root named ccs_base the listing is never computed here, so the cached field is
		// returned as it stands.
		if(getRoot()!=null && getRoot().getName().equals(ccs_base)) {
			return dirs;
		}
	    if (dirs == null) {
            // The listing is cached until addChildModelObjects clears it; listFiles returns null
            // when the path is not a readable directory.
            dirs = file.listFiles(new PackageDirectoryFilter(getRoot()));
        }
	    return dirs;
	}
	
    private boolean childListIsValid = false;
    

	@Override
	public boolean hasChildren() {
        if (!childListIsValid) {
            File[] dirs = getDirs();
            if ((dirs != null) && (dirs.length > 0)) {
                return true;
            }
        }
        if (childList.size() > 0) {
            return true;
        }
        return false;
	}	
	
    @Override
    public void addChildModelObjects(Pkg pkgSpec, Node obj, int toLevel) {
    	
    	XDCLogger.Entering(
    			getClass().getSimpleName(), 
    			"addChildModelObjects", 
    			new Object[] {
    				(pkgSpec == null) ? "null" : pkgSpec.toString(),
    				(obj == null) ? "null" : obj.toString() });    	

        // A missing directory produces no children but still marks the child list valid below.
        if(file.exists()) {
          File dirs[] = getDirs();
          if (dirs != null) {
            try {
              // The try wraps the whole loop, so one failing path skips all remaining entries and
              // the exception is only logged.
              for (int index = 0; index < dirs.length; index++) {
                ModelObject child =
                    getFactory().createModelObject(
                        dirs[index].getCanonicalPath(), getRoot(), this, toLevel);
                if (child != null) {
                  addChild(child);
                }
              }
            } catch (Exception ex) {
              XDCLogger.LogException(ex);
            }
          }
        }
        // From here on hasChildren ignores the directory listing and relies on childList alone.
        this.childListIsValid = true;
        this.dirs = null; // the directory list is no longer needed
 
        XDCLogger.Exiting(getClass().getSimpleName(), "addChildModelObjects");
    }
    
} // FileObject
