/*
 * A tree of script objects, each keeping its script file, an id, an optional value and its
 * sub-nodes in creation order. The constructor links each node into its parent's list, so the tree
 * is built just by creating nodes top-down. Its kind (module, instance, proxy, package, config)
 * comes from its type category or from its spec object. dispose tears the tree down from the
 * leaves up.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import java.util.ArrayList;

import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * An object of a configuration script (module, instance, instance params, variable or assigned
 * property) with the statement defining it, the statements using it and its sub-nodes.
 */
public class ScriptNode extends BaseScriptNode {

    private ConfigScriptFile csf;
    private String id;
    private Object value = null;
    /**
     * Holds nodes in the order they were created. Names may repeat, which is why findChild
     * searches from the end.
     */
    private ArrayList<ScriptNode> children = new ArrayList<ScriptNode>();

    public ScriptNode(ConfigScriptFile csf, String name, String id, ScriptNode parent,
            Statement def, Type type) {
        super(name, parent, def, type);
        this.csf = csf;
        this.id = id;
        if (parent != null) {
            // The node joins its parent's list before any subclass constructor has run.
            parent.children.add(this);
        }
    }

    public ConfigScriptFile getScriptFile() {
        return (csf);
    }

    @Override
    public String getId() {
        return (id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public ScriptNode[] getChildren() {
        // Returns a fresh array, so callers may change the children list while they walk the
        // result.
        return (children.toArray(new ScriptNode[children.size()]));
    }

    @Override
    public IScriptNode[] getScriptChildren() {
        return (getChildren());
    }

    /** Returns the last child of the given name, or null. */
    public ScriptNode findChild(String name) {
        // Goes backward so that the newest node of a name wins. For children a, b, a, the result
        // is the third child. The name must not be null.
        for (int i = children.size() - 1; i >= 0; i--) {
            if (name.equals(children.get(i).getName())) {
                return (children.get(i));
            }
        }
        return (null);
    }

    void removeChild(ScriptNode child) {
        children.remove(child);
    }

    /** Renames the property children with the id oldId to newId. */
    public void renameProperties(String oldId, String newId) {
        for (ScriptNode child : children) {
            // Only NodeProperty children whose id equals oldId are renamed. Other children keep
            // their names.
            if (child instanceof NodeProperty && oldId.equals(child.getId())) {
                ((NodeProperty) child).setAllNames(newId);
            }
        }
    }

    @Override
    public Object getValue() {
        return (value);
    }

    void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String getDisplayValue() {
        // A null value shows as "" rather than "null".
        return (value == null ? "" : value.toString());
    }

    @Override
    public Pkg getSpecPkg() {
        Node n = getSpecObj();
        // Walks up the spec parents to the nearest package. The result is null when there is no
        // spec object or no Pkg above it.
        while (n != null && !(n instanceof Pkg)) {
            n = n.getParent();
        }
        return ((Pkg) n);
    }

    private boolean isCategory(String cat) {
        // This is a substring test, so any category text containing "Module" counts as a module.
        return (getTypeCategory() != null && getTypeCategory().contains(cat));
    }

    @Override
    public boolean isModule() {
        return (isCategory("Module"));
    }

    @Override
    public boolean isInstance() {
        return (isCategory("Instance"));
    }

    @Override
    public boolean isProxy() {
        return ((Object) getSpecObj() instanceof Decl.Proxy);
    }

    @Override
    public boolean isPackage() {
        return (getSpecObj() instanceof Pkg);
    }

    @Override
    public boolean isConfig() {
        return (getSpecObj() instanceof Decl.Config);
    }

    @Override
    public boolean isRoot() {
        return (getParent() == null);
    }

    @Override
    public boolean hasTopScope() {
        return (isModule());
    }

    /** None apart: the assigned properties are among the elements (as a configuration node's are). */
    @Override
    public IModelNode[] getProperties() {
        return (null);
    }

    @Override
    public IModelNode[] getElements() {
        return (getChildren());
    }

    @Override
    public IModelNode[] getCreateArgs() {
        // An empty array rather than null, so callers can loop over it directly.
        return (new IModelNode[0]);
    }

    @Override
    public IConfigModel getConfigModel() {
        return (null);
    }

    @Override
    public void dispose() {
        // Walks a copy of the list, so each child is fully disposed before the list is cleared.
        for (ScriptNode child : getChildren()) {
            child.dispose();
        }
        children.clear();
        value = null;
        super.dispose();
    }

    @Override
    public String toString() {
        // Shows the id, which can be null.
        return (id);
    }
}
