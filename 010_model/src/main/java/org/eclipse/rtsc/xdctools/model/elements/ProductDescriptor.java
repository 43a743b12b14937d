package org.eclipse.rtsc.xdctools.model.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One element of a product's view: its name, the module it shows, the product's home module, the
 * elements it links to, and its child elements.
 */
public class ProductDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String elementName;
	private final String moduleName;
	private final String homeModule;
	private final Set<String> linksTo = new LinkedHashSet<String>();
	private final ArrayList<ProductDescriptor> prodDescArray = new ArrayList<ProductDescriptor>();

	public ProductDescriptor(String elementName, String moduleName, String homeModule) {
		this.elementName = elementName;
		this.moduleName = moduleName;
		this.homeModule = homeModule;
	}

	public String getElementName() {
		return elementName;
	}

	public String getModuleName() {
		return moduleName;
	}

	/** The product's home module, or null. */
	public String getHomeModule() {
		return homeModule;
	}

	public Set<String> getLinksToArray() {
		return linksTo;
	}

	public ArrayList<ProductDescriptor> getProdDescArray() {
		return prodDescArray;
	}

	/** The descriptor of this module in this element or below it, or null. */
	public ProductDescriptor find(String module) {
		if (module != null && module.equals(moduleName)) {
			return this;
		}
		for (ProductDescriptor child : prodDescArray) {
			ProductDescriptor d = child.find(module);
			if (d != null) {
				return d;
			}
		}
		return null;
	}
}
