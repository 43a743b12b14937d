/*
 * Base for named nodes of a parsed configuration script. It holds the node's name, display name,
 * type, parent, defining Statement and the set of Statements that reference it. Callers register
 * references through addRef and removeRef, and getScriptLineNumbers merges the definition and
 * reference lines into one sorted array. Subclasses fire property changes through the protected
 * bean support, to which listeners attach through addPropertyChangeListener.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.rtsc.xdctools.model.elements.types.Type;

import xdc.services.spec.Node;

public abstract class BaseScriptNode implements IScriptNode {

	private String		name			= null;
	private Type		type			= null;
	private String		displayName		= null;
	private ScriptNode	parent			= null;
	private Statement	def				= null;
	/**
	 * Being a set, adding the same Statement twice keeps a single reference, and getRefs returns
	 * references in no fixed order.
	 */
	private HashSet<Statement> refs		= new HashSet<Statement>();

	/**
	 * The support reports this node as the source of every event it fires.
	 */
	protected PropertyChangeSupport bean = new PropertyChangeSupport(this);

	// --------------------------------------------------------------------
	// construction
	// --------------------------------------------------------------------

	public BaseScriptNode(String name, ScriptNode parent, Statement def,
			Type type) {

		// trim surrounding whitespace from the name
		this.name = name != null ? name.trim() : name;
		// The display name starts as the trimmed name; setName later changes only the name,
		// without trimming it and without updating the display name.
		this.displayName = this.name;

		this.type = type;
		this.parent = parent;

		// Going through setDef means a subclass override of it also sees the initial definition.
		setDef(def);
	}

	// --------------------------------------------------------------------
	// public
	// --------------------------------------------------------------------

	/**
	 * Get name of this script node.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the display name of this script node.
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Set the display name of this script node.
	 */
	public void setDisplayName(String name) {
		displayName = name;
	}

	/**
	 * Set the parent of this script node.
	 */
	public void setParent(ScriptNode scriptNode) {
		parent = scriptNode;
	}

	/**
	 * Get the parent node of this node.
	 */
	@Override
	public ScriptNode getParent() {
		return parent;
	}

	/**
	 * Get the Spec object of the type of this node.
	 */
	@Override
	public Node getSpecObj() {
		Node s = null;
		if (type != null) {
			s = type.getSpec();
		}
		return s;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	// --------------------------------------------------------------------
	// IScriptNode
	// --------------------------------------------------------------------

	@Override
	public Statement[] getRefs() {
		return refs.toArray(new Statement[refs.size()]);
	}

	@Override
	public void addRef(Statement statement) {
		refs.add(statement);
	}

	@Override
	public void removeRef(Statement statement) {
		refs.remove(statement);
	}

	@Override
	public Statement getDef() {
		return def;
	}

	@Override
	public void setDef(Statement def) {
		this.def = def;
	}

	/**
	 * An untyped node reports an empty type name and category rather than null.
	 */
	@Override
	public String getTypeName() {
		return type == null ? "" : type.getName();
	}

	@Override
	public String getTypeCategory() {
		return type == null ? "" : type.getTypeCategory();
	}

	// --------------------------------------------------------------------
	// disposable
	// --------------------------------------------------------------------

	@Override
	public void dispose() {
		name = null;
		def = null;
		type = null;
		displayName = null;

		refs.clear();
	}

	// --------------------------------------------------------------------
	// anchoring
	// --------------------------------------------------------------------

	/**
	 * Get the sorted script line numbers of the definition and references of this node.
	 */
	@Override
	public Integer[] getScriptLineNumbers() {
		HashSet<Integer> lineNos = new HashSet<Integer>();
		if (def != null) {
			lineNos.add(def.lineNo);
		}
		for (Statement st : refs) {
			lineNos.add(st.lineNo);
		}
		Integer[] lines = lineNos.toArray(new Integer[lineNos.size()]);
		Arrays.sort(lines);
		return lines;
	}

	// --------------------------------------------------------------------
	// bean
	// --------------------------------------------------------------------

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		bean.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}

}
