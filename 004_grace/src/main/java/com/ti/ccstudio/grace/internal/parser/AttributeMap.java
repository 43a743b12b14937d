package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The attributes of one element as the parser reads them.  Every attribute read
 * through a validator is marked as known; what is left unread at the end is
 * reported as unknown.
 */
public abstract class AttributeMap {

	/** Reads an attribute of one type; describes the type for the schema help. */
	public interface IValidator {
		String toHelpString();

		ArrayList<String> getListofPossibleValues();
	}

	/** One attribute: its name and value. */
	public interface IAttribute {
		String getNodeName();

		String getNodeValue();
	}

	private String tagName;

	private final HashSet<String> known = new HashSet<String>();

	private boolean allKnown = false;

	protected AttributeMap(String tagName) {
		this.tagName = tagName;
	}

	protected abstract IAttribute getNamedItem(String name);

	protected abstract int getLength();

	protected abstract IAttribute item(int index);

	protected String getLabelForAttribute() {
		return "attribute";
	}

	protected String getLabelForAttributes() {
		return "attributes";
	}

	void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/** Accepts every attribute of the element. */
	void touchAll() {
		allKnown = true;
	}

	/**
	 * Reads an attribute by its name, or else by one of its other names.
	 *
	 * @param documented false for attributes accepted but not documented
	 * @return the value, or {@code defaultValue} itself when the attribute is absent
	 */
	String getNamedAttribute(String name, String[] altNames, boolean documented,
			String defaultValue, IValidator validator) {
		known.add(name);
		IAttribute attribute = getNamedItem(name);
		if (altNames != null) {
			for (String altName : altNames) {
				known.add(altName);
				if (attribute == null) {
					attribute = getNamedItem(altName);
				}
			}
		}
		String value = attribute == null ? null : attribute.getNodeValue();
		return value == null ? defaultValue : value;
	}

	String getNamedAttribute(String name, String defaultValue, IValidator validator) {
		return getNamedAttribute(name, null, true, defaultValue, validator);
	}

	void throwMissingRequiredAttributeErrMsg(String name, IValidator validator)
			throws XMLParseException {
		throwValidationException("<form><p>The &lt;" + tagName + "&gt; element requires the "
				+ getLabelForAttribute() + " \"" + name + "\" (" + validator.toHelpString()
				+ "), but I could not find it.</p></form>");
	}

	public void throwValidationException(String message) throws XMLParseException {
		throw new XMLParseException(message);
	}

	/** Accepts an attribute without documenting it. */
	void explicitlyHideAttribute(String name) {
		known.add(name);
	}

	/** Makes an attribute unknown again, so that its use is reported. */
	void explicitlyDisallowAttribute(String name) {
		known.remove(name);
	}

	String composeInvalidAttributeErrMsg(String name) {
		return "The " + getLabelForAttribute() + " \"" + name + "\" of the <" + tagName
				+ "> element is invalid.";
	}

	String composeInvalidAttributeFormErrMsg(String name) {
		return "The " + getLabelForAttribute() + " \"" + name + "\" of the &lt;" + tagName
				+ "&gt; element is invalid.";
	}

	/**
	 * @param xmlTag the tag named in the message, or null
	 * @return the message naming every attribute nobody read, or null if there is none
	 */
	String composeUnknownAttributesErrorMsg(String xmlTag) {
		if (allKnown) {
			return null;
		}
		ArrayList<String> unknown = new ArrayList<String>();
		for (int i = 0; i < getLength(); i++) {
			IAttribute attribute = item(i);
			if (attribute != null && !known.contains(attribute.getNodeName())) {
				unknown.add(attribute.getNodeName());
			}
		}
		if (unknown.isEmpty()) {
			return null;
		}
		StringBuilder msg = new StringBuilder("<form><p>I do not recognize the ");
		msg.append(unknown.size() == 1 ? getLabelForAttribute() : getLabelForAttributes());
		if (xmlTag != null) {
			msg.append(" of the &lt;").append(AbstractXmlNode.toStringWithXmlEscapeChars(xmlTag))
					.append("&gt; element");
		}
		msg.append(":</p>");
		for (String name : unknown) {
			msg.append("<li indent =\"25\" bindent=\"10\">").append(
					AbstractXmlNode.toStringWithXmlEscapeChars(name)).append("</li>");
		}
		msg.append("</form>");
		return msg.toString();
	}
}
