package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import java.io.File;
import java.util.HashMap;

import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.editors.AbstractPropertiesPage;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A registry which records a property page for each home module, so that it
 * can be reused as the selection in the model changes.
 *
 */
public class GraphicalPageRegistry {
    
    private HashMap<String, AbstractPropertiesPage> graphicalPages;
    private Model model;
    
    /**
     * Creates a registry for the given model.
     */
    public GraphicalPageRegistry(Model model) {
        this.graphicalPages = new HashMap<String, AbstractPropertiesPage>();
        this.model = model;
    }
    
    /**
     * Returns the name of the module that owns the property page repository
     * that ultimately responsible for populating the graphical property page
     * for a given model element.
     * 
     * @param mObj  the model object for which a page name is requested
     * @return  the name of the module that owns the property page
     */
    public String getHomeModule(ModelObject mObj) {
        ModelObject ancestor = mObj.isInstance() ? mObj.getParent() : mObj;
        ProductViewRepository repo = model.getProductViewRepository(ancestor);
        String retVal = null;
        
        if (repo == null) {
            Node specObj = mObj.getSpecObj();
            String moduleName = specObj == null ? mObj.getName() : specObj.getName();
            retVal = moduleName == null ? mObj.getId() : moduleName;
        } else {
            retVal = repo.getProductDescriptor().getElementName();
        }
        
        return retVal;
    }
    
    /**
     * Returns the page registered for a given module.
     * 
     * @param mObj      the model object for which the module is currently bound
     * @return          the registered page, or <code>null</code>
     */
    public AbstractPropertiesPage get(ModelObject mObj) {
        return this.graphicalPages.get(this.getHomeModule(mObj));
    }
    
    /**
     * Registers a page for a module.
     * 
     * @param mObj      the module to be associated with the page
     * @param page      the page to register
     * @return          the previously registered page, or <code>null</code>
     */
    public AbstractPropertiesPage put(
            ModelObject mObj,
            AbstractPropertiesPage page) {
        return this.graphicalPages.put(this.getHomeModule(mObj), page);
    }
    
    /**
     * Removes a registered page from the registry using a simple linear
     * search.
     * 
     * @param page      the page to remove from the registry
     */
    public void remove(Object page) {
        for (String key : this.graphicalPages.keySet()) {
            if (this.graphicalPages.get(key) == page) {
                this.graphicalPages.remove(key);
                break;
            }
        }
    }
    
    public static File getXmlPageFile(
            ModelObject mObj, 
            ProgramConfigurationEditor pce) {
        ModelObject targetObj = pce.getPropertyObject(mObj);
        
        if (targetObj == null) {
            return null;
        }
        
        Pkg pkg = null;
        Node spec = targetObj.getSpecObj();
        if (spec != null) {
            String targetPkgName = spec.getPkgName();
            pkg = spec.getSession().findPkg(targetPkgName);
        }
        
        File commandFile = null;
        if (pkg != null) {
            do {
                String folder = pkg.getBaseDir();
                String moduleName = spec.getName();
                if (mObj.isInstance()) {
                    moduleName += "_inst";
                }
                
                commandFile = new File(folder, moduleName + ".xml");            
                if (!commandFile.exists()) {
                	commandFile = new File(folder, moduleName + ".gep");
                	if (!commandFile.exists()) {
                		commandFile = null;
                	}
                }
                
                if (commandFile != null || !mObj.isInstance()) {
                    break;
                } else {
                    mObj = mObj.getParent();
                    targetObj = pce.getPropertyObject(mObj);
                }
            } while (true);
        }  
        
        return commandFile;
    }
    
    public static boolean isHtmlContent(
    		ModelObject mObj, 
    		ProgramConfigurationEditor pce) {
    	ModelObject targetObj = pce.getPropertyObject(mObj);
    	
    	if (targetObj == null){
    		return false;
    	}
    	
    	Pkg pkg = null;
    	Node spec = targetObj.getSpecObj();
    	if (spec != null) {
    		String targetPkgName = spec.getPkgName();
    		pkg = spec.getSession().findPkg(targetPkgName);
    	}
    	
    	if (pkg != null) {
    		String folder = pkg.getBaseDir();
    		File htmlContentFolder = new File(folder, "gui"); //$NON-NLS-1$
    		if (htmlContentFolder.exists() && htmlContentFolder.isDirectory()) {
    			return true;    			
    		} else {
    			return false;
    		}
    	} else {
    		return false;
    	}    	
    }
}
