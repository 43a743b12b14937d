package org.eclipse.rtsc.xdctools.model.parser;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

/**
 * A IScriptNode represents a model node (packages, instances,
 * parameters, proxies &c) that can be referenced by a Statement.
 *
 * A IScriptNode object captures the references and the definition
 * related to the node.
 *
 */
public interface IScriptNode extends IModelNode {

    /**
     * Returns the definition statement for this node.
     *
     * @return definition statement for this node
     */
    public abstract Statement getDef();

    /**
     * Sets the definition for this node.
     *
     * @param def   statement defining this node
     */
    public abstract void setDef(Statement def);

    /**
     * Returns the reference (use) statements for this node.
     *
     * @return reference (use) statements for this node
     */
    public Statement[] getRefs();

    /**
     * Adds a reference (use) statement for this node.
     *
     * @param ref  reference
     */
    public void addRef(Statement ref);

    /**
     * Removes a reference (use) statement for this node.
     *
     * @param ref  reference
     */
    public void removeRef(Statement ref);

    /**
     * Returns an array of script text line numbers of the statements
     * related to this node.
     *
     * @return  array of line numbers
     */
    public abstract Integer [] getScriptLineNumbers();

    /**
     * An array of this IScriptNode's children (sub nodes).
     *
     * @return array of children
     */
    public IScriptNode [] getScriptChildren();

}
