/*
 * Type attributes for map-valued config objects, which build one ModelElement child per map entry,
 * named by that entry's id. The constructor builds the children from the current IModelData before
 * wrapping the value in ConfigData, since addChildNodes only reads IModelData values. Property
 * reads find a child by the part of the property id after the last ':'. Writes are passed to the
 * next attributes only when the id equals the object's own name. For "Ma" maps whose entries are
 * structs, the struct's declaration is looked up by name so each child gets that type's spec node.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.List;
import java.util.logging.Level;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.Node;
import xdc.services.spec.Unit;
import xdc.tools.xgconf.modeldata.IModelData;

public class MTAQMap extends MTAQCollection {
    public MTAQMap(Node specObj, String code, String value, ModelObject mobj) {
        super(specObj, code, value, mobj);

        // Must run before the wrapping below; once currentValue is ConfigData, addChildNodes
        // returns at once.
        addChildNodes(null, 0);
        if (!(currentValue instanceof ConfigData)) {
            currentValue = new ConfigData(currentValue, specObj);
        }
    }

    public MTAQMap(ModelTypeAttributes typeAttrs) {
        super(typeAttrs);
    }

    @Override
    public String getDisplayValue() {
        // The map itself shows no summary text; only non-struct next attributes supply one.
        if ((currentValue instanceof ConfigData)) {
            return "";
        }
        else if (next instanceof MTAStruct) {
            return "";
        }
        else if (next != null) {
            return next.getDisplayValue();
        }

        return "";
    }

    @Override
    public Object getPropertyValue(Object pdId) {
        String key = pdId.toString();

        // An id such as "pkg:map:key" selects the child named "key"; an id without ':' or with no
        // matching child gives "".
        if (key.lastIndexOf(':') > -1) {
            String element = key.substring(key.lastIndexOf(':') + 1);
            ModelObject child = null;

            List<ModelObject> children = mobj.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    ModelObject temp = children.get(i);

                    if (temp.getName().compareTo(element) == 0) {
                        child = children.get(i);
                        break;
                    }
                }
            }
            if (child != null) {
                return child.getPropertyValue("currentvalue");
            }
        }

        return "";
    }

    @Override
    public void setPropertyValue(Object pdId, Object value) {
        // Otherwise nothing is stored here; a writable object given an invalid value only gets a
        // severe trace.
        if ((next != null) && (mobj.getName().compareTo(pdId.toString()) == 0)) {
            next.setPropertyValue(pdId, value);
        }
        else if (isWritable() && !isValid(value)) {
            Object bindings[] = { specObj.getName(), value};

            XDCLogger.Trace(Level.SEVERE, "msg.error.prop.InvalidPropertyValue", bindings);
        }
    }


    @Override
    protected void updateChildNodes(IModelData data) {
    }

    /**
     * Adds children for entries from index to the end; index 0 builds all of them.
     */
    public void addChildNodes(IModelData data, int index) {
        if (data instanceof IModelData) {
        }

        if (!(currentValue instanceof IModelData)) {
            return;
        }

        // Also creates the length child through getLength; a length of zero or below, or an
        // unreadable one, adds nothing.
        int putLen = getLength();

        if (putLen <= 0) {
            return;
        }

        Object[] firstIds = null;

        try {
            firstIds = ((IModelData)currentValue).getIds();
        }
        catch (Exception e1) {
            XDCLogger.LogException(e1);

            return;
        }

        // Ids and length must agree because ids[i] names the child for entry i; a mismatch is
        // traced and nothing is added.
        if ((firstIds == null) || (firstIds.length != putLen)) {
            Object bindings[] = { new Integer((firstIds == null) ? 0 : firstIds.length), new Integer(putLen) };

            XDCLogger.Trace(Level.SEVERE, "msg.error.cfg.ExpectedActualLenghtNotMatch", bindings);

            return;
        }

        for (int i = index; i < putLen; i++) {
            // Add the Element's Value
            Object eVal = null;

            // for map this is the value type
            Node sObj = mobj.getSpecObj();

            // set the elements value
            try {
                IModelData gvData = (IModelData)currentValue;

                // Entries are fetched by integer position, in the same order as getIds.
                eVal = gvData.get(new Integer(i));

                IModelData eDataModelData = null;

                if (eVal instanceof IModelData) {
                    eDataModelData = (IModelData)eVal;

                    if (mobj.getName().compareTo("global") == 0) {
                    }
                }

                // For code "Ma" with struct entries, the part of the entry name before '#' is
                // taken as "pkg.Type"; the package unit is loaded and the type's declaration, if
                // found, replaces the default spec node. Example: "a.b.S#3" loads "a.b" and looks
                // up "S".
                if (eDataModelData != null && eDataModelData.isStruct() && code.compareTo("Ma") == 0) {
                    eDataModelData.getPath();

                    // check to see if there is a struct name associated with
                    // this config object
                    String structName = eDataModelData.getName();
                    int structIndex = structName.indexOf("#");

                    if (structIndex > -1) {
                        structName = structName.substring(0, structIndex);

                        // find the last '.'
                        int classIndex = structName.lastIndexOf(".");

                        String pkgName = structName.substring(0, classIndex);
                        String className = structName.substring(classIndex + 1);

                        // load the package unit so that the decl can be found
                        Unit u = getModelDB().getSpecSession().loadUnit(pkgName);

                        if (null != u) {
                            List decls = u.getDecls();

                            if (null != decls) {
                                Node n = ModelDB.find(decls, className);

                                if (null != n) {
                                    sObj = n;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure stops adding; children already added for earlier entries stay.
                XDCLogger.LogException(e);
                return;
            }

            ConfigData eData = new ConfigData(eVal, sObj);

            ModelElement currentChild = new ModelElement(mobj.getFactory(), mobj.getSpecPkg(), sObj, eData, mobj, 20);

            if (currentChild != null) {
                // Child names come from the map ids; the cast expects string ids.
                currentChild.setName((String)firstIds[i]);
                mobj.addChild(currentChild);
            }
        }
    }

    /**
     * A three-part colon string selects its last part, and a string with no colon is used whole.
     * Returns null when the value is not a string or no ModelElement child has that name.
     */
    ModelElement getChild(Object value) {
        if ((value instanceof String)) {
            ModelElement child = null;
            String valString = (String)value;

            String childName = null;

            if (valString.indexOf(':') != -1) {
                // get the element name
                String[] temp = valString.split(":");

                if (temp.length == 3) {
                    childName = temp[2];
                }
            }
            else {
                childName = valString;
            }

            List<ModelObject> children = mobj.getChildren();

            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    ModelObject temp = children.get(i);

                    if (temp.getName().compareTo(childName) == 0) {
                        if (children.get(i) instanceof ModelElement) {
                            child = (ModelElement)children.get(i);
                            break;
                        }
                    }
                }
            }
            return child;
        }
        return null;
    }
}
