package org.eclipse.rtsc.xdctools.model.parser;

import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

public class NodeProperty extends ScriptNode {

    Object value = null;

    /**
     * Constructor for property node creation
     *
     * @param name   Name of the Config parameter (e.g. where "App" in App.name = "foobar")
     * @param parent Parent node
     * @param def    statement defining the property
     * @param type   type of the property
     * @param value  object to store at node
     */
    public NodeProperty(ConfigScriptFile csf,
            String name, ScriptNode parent, Statement def, Type type, Object value)  {
        super(csf, name, name, parent, def, type);
        setDisplayName(this.getName());
        this.value = new ConfigData(value,(type == null ? null : type.getSpec()));
        if (getType() != null && getSpecObj() == null ) {
            String unitName = getType().getName();
            if (unitName != null) {
                Unit unit = getScriptFile().getModelDB().getSpecSession().loadUnit(unitName);
                if (unit != null) {
                    getType().setSpec(unit);
                }
            }
        }
    }

    public NodeProperty(ConfigScriptFile csf, NodeProperty nodeProperty) {
        super(csf, nodeProperty.getName(), nodeProperty.getName(), nodeProperty.getParent(),
                null, nodeProperty.getType());
        setDisplayName(nodeProperty.getDisplayName());
        this.value=nodeProperty.value;
    }

    void setAllNames(String name) {
        super.setName(name);
        super.setId(name);
        setDisplayName(name);
    }

    public void setId(String id) {
        String oldId = getId();
        getParent().renameProperties(oldId, id);
    }

    public void setName ( String name) {
        setId(name);
    }

    @Override
    public String getDisplayValue() {
        return value.toString();
    }

    public String getId() {
        return getName();
    }

    public boolean isConfig() {
       if (getSpecObj() instanceof Decl.Config) {
           return (true);
       }
       return (false);
   }

   public boolean isProxy() {
       if ((Object)getSpecObj() instanceof Decl.Proxy) {
           return (true);
       }
       return (false);
   }

   public boolean isInstance() {
       return (false);
   }

   public boolean hasTopScope() {
       return (false);
   }

   public boolean isModule() {
       boolean isModule = false;
       if (getType() != null) {
           Node specObj = getType().getSpec();
           if (specObj != null) {
               if (specObj.getXmlTag().compareTo("module") == 0) {
                   isModule = true;
               }
           }
       }

       return (isModule);
   }

   public boolean isPackage() {
       if (this.getSpecObj() instanceof Pkg) {
           return (true);
       }
       return (false);
   }

  /**
   * Indicates if the model object is the root node.
   *
   * @return true is the ModelNode is a root node
   */
   public boolean isRoot() {
       return (false);
   }

   /*
    * Model nodes having value,  return value
    */
   public Object getValue() {
       return (value);
   }

   /*
    * Value changes need no handling for properties
    */
   public void valueChanged(Object value, Object result, Object rootResult) {
       return;
   }

   /**
    * Frees up any resources associated with this node.
    */
   public void dispose() {
       value = null;
       super.dispose();
   }
}
