package com.ti.ccstudio.grace.internal.parser;

/**
 * An abstract base class for xml node elements.
 * 
 */
abstract class AbstractXmlNode implements IXmlDocumentElement {
	protected static final ParserContext toStringParserContext =
			ParserContext.createXmlContext(null);

	protected abstract static class Factory implements IXmlDocumentElementFactory {

		public IXmlDocumentElement createXmlDocumentElement(
				String tagName,
				AttributeMap attributes, 
				ParserContext context)
		throws XMLParseException {
			AbstractXmlNode result = createXmlDocumentElement(tagName);
			if (result != null) {
				attributes.setTagName(result.getTagName());
				result.parseAttributes(attributes, context);
				String xmlTag = null;
				if (!context.isVisioFile()) xmlTag = result.getTagName();
				String unknownAttributedErrMsg = attributes.composeUnknownAttributesErrorMsg(xmlTag);
				if (unknownAttributedErrMsg != null) {
					throw new XMLParseException(unknownAttributedErrMsg);
				}
			}
			return result;
		}

		public IXmlDocumentElementFactory getFactory(
				String tagName, 
				AttributeMap attributes,
				IXmlDocumentElement parent, 
				ParserContext context) throws XMLParseException {
			StringBuffer errMsg = new StringBuffer();
			errMsg.append("<form><p>Children are not permitted within a &lt;"); //$NON-NLS-1$
			errMsg.append(parent==null ? "null" : parent.getTagName()); //$NON-NLS-1$
			errMsg.append("&gt; element.</p></form>");		 //$NON-NLS-1$
			throw new XMLParseException(errMsg.toString());
		}

		/**
		 * 
		 * @param tagName
		 * @return
		 */
		protected abstract AbstractXmlNode createXmlDocumentElement(String tagName);

	}

	public void addChild(IXmlDocumentElement child) throws XMLParseException {
		// no-op
	}

	/**
	 * 
	 * @param attributes
	 * @param context
	 * @throws XMLParseException
	 */
	protected void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		// no-op
	}


	public void validate(ParserContext context) throws XMLParseException {
		// no-op
	}

	/**
	 * 
	 * @param s
	 * @return
	 */
	static String toStringWithXmlEscapeChars(String s) {
		if (s != null && s.length() > 0) {
			s = s.replaceAll("&", "&amp;");  //$NON-NLS-1$ //$NON-NLS-2$
			s = s.replaceAll("<", "&lt;");  //$NON-NLS-1$ //$NON-NLS-2$
			s = s.replaceAll(">", "&gt;");  //$NON-NLS-1$ //$NON-NLS-2$
			s = s.replaceAll("\"", "&quot;");  //$NON-NLS-1$ //$NON-NLS-2$
			s = s.replaceAll("'", "&apos;");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		return s;
	}


	public String toXmlString(String thisIndent, StringBuilder bodyContentBuffer, ParserContext context) {
		StringBuilder sb = new StringBuilder(thisIndent);
		String tagName = context.isHtmlFile() ? getHtmlTagName() : getTagName();
		if (tagName != null) {
			sb.append("<"); //$NON-NLS-1$
			sb.append(tagName);
			if (context.isHtmlFile()) {
				String cssClassNames = getCSSClassNames();
				if (cssClassNames != null && cssClassNames.length() > 0) {
					sb.append(" class=\""); //$NON-NLS-1$
					sb.append(cssClassNames);
					sb.append("\"");
				}
			}
			addAttributesStrings(sb, context);
			
			String bodyContentIndent = new StringBuilder().append(thisIndent).append("\t").toString();  //$NON-NLS-1$
			String bodyAttributes = getTagBody(bodyContentIndent, bodyContentBuffer, context);
			
			if (bodyAttributes != null && !bodyAttributes.trim().equals("")) { //$NON-NLS-1$
				sb.append(">"); //$NON-NLS-1$
				if (sb.length() + bodyAttributes.length() < 80 && 
						bodyAttributes.indexOf('\n') < 0)  {
					//
					// write single line entity with intervening spaces
					//
					sb.append(bodyAttributes);
				}
				else {
					if (!bodyAttributes.startsWith("\n") ) { //$NON-NLS-1$
						sb.append("\n"); //$NON-NLS-1$
						sb.append(bodyContentIndent);
					}
					sb.append(bodyAttributes);
					if (!bodyAttributes.endsWith("\n")) sb.append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
					sb.append(thisIndent);
				}
				sb.append("</"); //$NON-NLS-1$
				sb.append(tagName);
				sb.append(">\n"); //$NON-NLS-1$
			}
			else {
				if (context.isHtmlFile()) {
					sb.append("></"); //$NON-NLS-1$
					sb.append(tagName);
					sb.append(">"); //$NON-NLS-1$
				}
				else sb.append("/>"); //$NON-NLS-1$
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Allow derivatives to override this method for output to user interface under supervision of a CSS file.  If null is
	 * returned, no class attribute is written.  Note: if multiple
	 * classes are named, the class names should be separated with the <space character>.
	 * 
	 * @return the class name for this user interface element.
	 */
	protected String getCSSClassNames() {
		return null;
	}

	/**
	 * 
	 * @param thisIndent
	 * @param bodyContentBuffer
	 * @param context
	 * @return
	 */
	protected String getTagBody(String thisIndent, StringBuilder bodyContentBuffer, ParserContext context) {
		return null;
	}

	public String getTagName() {
		return getClass().getSimpleName().toLowerCase();
	}
	
	protected String getHtmlTagName() {
		return getTagName();
	}
	
	/**
	 * 
	 * @param bodyAttributes
	 * @param parserContext
	 */
	protected  void addAttributesStrings(StringBuilder bodyAttributes, ParserContext parserContext) {
	// no-op
	}

	/**
	 * 
	 * @param textToAdd
	 * @throws XMLParseException
	 */
	public void addText(String textToAdd) throws XMLParseException {
		ignoreWhitespace(textToAdd);
	}

	/**
	 * 
	 * @param textToAdd
	 * @throws XMLParseException
	 */
	protected void ignoreWhitespace(String textToAdd) throws XMLParseException   {
		if (textToAdd == null ||
				textToAdd.trim().length() != 0) {
			throw new XMLParseException("I was not expecting to find text in this <"  //$NON-NLS-1$
					+ getTagName() + ">" //$NON-NLS-1$
					+ "element.");		 //$NON-NLS-1$
		}
	}
	
	public String toString() {
		StringBuilder elementString = new StringBuilder();
		String tagName = getTagName(); 
		if (tagName != null) {
			elementString.append("<"); //$NON-NLS-1$
			elementString.append(tagName);
			addAttributesStrings(elementString, toStringParserContext);
			elementString.append("/>\n");	 //$NON-NLS-1$
		}
		return elementString.toString();
	}
	
	public boolean canGrabHorizontalSpace() {
		return false;
	}
}
