/*
 * Model object built either from a spec node with optional config data or from an IModelNode. The
 * spec-based constructor sets name, parent, code, type and writable type attributes. When the
 * child level is within toLevel, it also registers a builder that adds children from the spec, or
 * replaces MTAAny attributes with an MTAStruct built from struct data. A rename goes through
 * internalSetPropertyValue: it rejects blank and duplicate sibling names, rewrites the enclosing
 * module instance's script and notifies listeners. Code and type are derived from the parent's
 * code.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAAny;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQMap;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAStruct;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributesFactory;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.tools.xgconf.modeldata.IModelData;

public class ModelElement extends ModelObject {

	public ModelElement(ModelObjectFactory factory, String name) {
		super(factory, name);
	}

	public ModelElement(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent,
		int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelElement(ModelObjectFactory factory, Pkg specPkg, Node specObj,
		ConfigData cfgData, ModelObject parent, final int toLevel) {
		super(factory, specPkg, specObj, cfgData, parent, toLevel);
		XDCLogger.Entering(getClass().getSimpleName(), "ModelElement", new Object[] {
				specPkg == null ? "null" : specPkg.toString(),
				specObj == null ? "null" : specObj.toString(),
				cfgData == null ? "null" : cfgData.toString(), parent == null ? "null" : parent.toString(), toLevel });

		// The fields are set before init, so init hands this cfgData to the type attributes, and
		// the builder later reads these fields.
		this.specPkg = specPkg;
		this.specObj = specObj;
		this.cfgData = cfgData;
		// With no spec node the name stays null.
		init(specObj != null ? specObj.getName() : null, specObj, parent);
		// Children are not created here; the work is handed to addBuilder as a Runnable.
		if (addChildren(toLevel)) {
			addBuilder(new Runnable() {
				@Override
				public void run() {
					addChildModelObjects(ModelElement.this.specPkg, ModelElement.this.specObj,
							ModelElement.this.cfgData, toLevel);
				}
			});
		}
		XDCLogger.Exiting(getClass().getSimpleName(), "ModelElement");
	}

	/*
	 * Children are added only while the child level does not exceed the
	 * requested level.
	 */
	@Override
	public boolean addChildren(int toLevel) {
		// Example: an element whose child level is 21 adds no children when toLevel is 20.
		if (getChildLevel() <= toLevel) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void init(String name, Node specObj, ModelObject parent) {
		this.specObj = specObj;
		setName(name);
		setParent(parent);
		setCode();
		setType();
		typeAttrs = ModelTypeAttributesFactory.createModelTypeAttributes(this, null);
		typeAttrs.setConfigData(cfgData);
		ModelTypeAttributes value = typeAttrs;
		// Type attributes form a chain through getNext, and every link is made writable.
		while (value != null) {
			value.setWritable(true);
			value = value.getNext();
		}
		setHoverText(getDisplayName());
		this.imageKey = "image.folder_closed";
		// Called last, so custom properties override the defaults set above.
		this.getFactory().applyCustomProperties(this);
	}

	public ModelElement(ModelObjectFactory factory, IModelNode modelNode, ModelObject parent, int level) {
		super(factory, modelNode, parent, level);
	}

	@Override
	protected void init(IModelNode node, ModelObject parent) {
		super.init(node, parent);
		this.imageKey = "image.folder_closed";
	}

	@Override
	public void setName(String name) {
		String oldName = this.name;
		// Comparing references first keeps two nulls from counting as a change before equals is
		// called.
		if (name != oldName && (name == null || !name.equals(oldName))) {
			// The first naming (no old name yet) renames nothing in the script.
			ModelObject mod = oldName == null ? null : ModelObject.findParentModInst(this);
			if (mod != null) {
				ScriptNode modInstScriptNode = mod.getScriptNode();
				if (modInstScriptNode != null) {
					// The script node is fetched before the rename, while this object still has
					// its old name.
					ScriptNode oldNode = modInstScriptNode.getScriptFile().getScriptNode(this);
					super.setName(name);
					if (modInstScriptNode != null && oldNode != null) {
						String oldNodeName = oldNode.getName();
						// Example: renaming "tx" to "rx" replaces the first "\"tx\"" in the script
						// node name with "\"rx\"", and properties are renamed from the old name to
						// the new one.
						String newNodeName = oldNodeName.replaceFirst(Pattern.quote("\"" + oldName + "\""),
								Matcher.quoteReplacement("\"" + name + "\""));
						modInstScriptNode.renameProperties(oldNodeName, newNodeName);
					}
				} else {
					super.setName(name);
				}
			} else {
				super.setName(name);
			}
		}
	}

	@Override
	public void internalSetPropertyValue(Object property, Object value) {
		// Problems are cleared before any change is made, including one that then throws.
		clearProblems();
		if (property instanceof String && ((String) property).compareTo("Name") == 0
			&& value instanceof String) {
			// Example: " a " becomes "a"; "   " throws, and so does a sibling already named "a".
			String newName = ((String) value).trim();
			if (newName.length() == 0) {
				throw new IllegalArgumentException("The name must not be blank");
			}
			for (ModelObject child : getParent().getChildren()) {
				String childName = child.getName();
				if (child != this && childName != null && childName.equals(newName)) {
					throw new IllegalArgumentException("The name \"" + newName + "\" is already used");
				}
			}
			String oldName = getName();
			setName(newName);
			// The event fires only when the name actually differs.
			if (oldName == null || newName == null || oldName.compareTo(newName) != 0) {
				PropertyChangeEvent event = new PropertyChangeEvent(
						this, "Name", oldName, newName);
				// The root's owner is registered as a listener before notifying, so it receives
				// the rename.
				registerChangeListener(getModelObjectRoot().getOwner());
				notifyChangeListeners(event);
			}
		} else {
			// Every property other than Name is handled by the type attributes.
			typeAttrs.setPropertyValue(property, value);
		}
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	protected void setCode() {
		if (parent instanceof ModelObject) {
			String code = parent.getCode();
			// The first character of the parent's code is dropped: "ab" gives "b", and a code of
			// one character or none is kept as is. A result of "a" on a struct spec becomes "S".
			this.code = code.length() > 1 ? code.substring(1) : code;
			if (this.code.equals("a")) {
				if (specObj instanceof Decl.Struct) {
					this.code = "S";
				}
			}
		}
	}

	@Override
	protected void setType() {
		if (parent instanceof ModelObject) {
			this.type = parent.getType();
			String code = parent.getCode();
			code = code.length() > 1 ? code.substring(1) : code;
			if (code.equals("a")) {
				if (specObj instanceof Decl.Struct) {
					// Example: a struct "S1" whose spec parent is "p.M" gives the type "T!p.M:S1!
					// @".
					this.type = "T!" + specObj.getParent().getQualName() + ":" + specObj.getName() + "! @";
				}
			}
		}
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] parentDescriptors = typeAttrs.getPropertyDescriptors();
		// An entry under a map-typed parent gets an extra text descriptor keyed by its own name,
		// placed ahead of the type attribute descriptors.
		if (parent != null && parent.getTypeAttrs() instanceof MTAQMap) {
			List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
			descriptors.add(new TextPropertyDescriptor(getName(), getName()));
			if (parentDescriptors != null) {
				for (int i = 0; i < parentDescriptors.length; i++) {
					descriptors.add(parentDescriptors[i]);
				}
			}
			return descriptors.toArray(new IPropertyDescriptor[0]);
		} else {
			return parentDescriptors;
		}
	}

	/**
	 * Adds the children for this object.
	 *
	 * If the config data holds a struct value for a struct spec node and the type
	 * attributes are MTAAny, the type attributes are replaced by an MTAStruct built
	 * from the data. Otherwise, if there is no config data, a child model object is
	 * created for each child of the spec node.
	 *
	 * @param specPkg The pkg that this spec object belongs to, normally the package
	 *                that defines the spec node, could be the package that defines
	 *                the type of an attribute
	 * @param spec    The spec node for the object.
	 * @param cfgData The configData that represents the value for the instance
	 *                property. Null if no value has been set.
	 * @param toLevel the depth of creation for the children
	 */
	public void addChildModelObjects(Pkg specPkg, Node spec, ConfigData cfgData, int toLevel) {
		XDCLogger.Entering(getClass().getSimpleName(), "addChildModelObjects", new Object[] {
				specPkg == null ? "null" : specPkg.toString(),
				spec == null ? "null" : spec.toString(),
				cfgData == null ? "null" : cfgData.toString() });
		if (cfgData != null && cfgData.getData() instanceof IModelData && spec instanceof Decl.Struct
			&& cfgData.isStruct() && getTypeAttrs() instanceof MTAAny) {
			IModelData modelData = (IModelData) cfgData.getData();
			if (cfgData.isStruct() && modelData.isStruct()) {
				MTAStruct mtaStruct = new MTAStruct(spec, "S", spec.getQualName(), this);
				// The code switches to "S" to match the struct attributes that replace MTAAny.
				this.code = "S";
				mtaStruct.addChildNodes(cfgData);
				this.typeAttrs = mtaStruct;
			}
		} else {
			// Children come from the spec only when no config data is set; with data that is not
			// struct data, no children are added.
			if (cfgData == null && spec != null && spec.getChildren() != null && !spec.getChildren().isEmpty()) {
				List children = spec.getChildren();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						// Null children from the factory are skipped.
						ModelObject child = getFactory().createModelObject(specPkg, (Node) children.get(i), this, toLevel);
						if (child != null) {
							addChild(child);
						}
					}
				}
			}
		}

		XDCLogger.Exiting(getClass().getSimpleName(), "addChildModelObjects");
	}

	@Override
	public IConfigModel getConfigModel() {
		IConfigModel result = null;
		// A model node's config model takes precedence; otherwise it is inherited from the parent,
		// and it is null when there is no parent.
		if (modelNode != null) {
			return modelNode.getConfigModel();
		}
		if (parent != null) {
			result = parent.getConfigModel();
		}
		return result;
	}

	@Override
	protected String getLocalName() {
		// The local name is the object's id, not its display name.
		return getId();
	}
}
