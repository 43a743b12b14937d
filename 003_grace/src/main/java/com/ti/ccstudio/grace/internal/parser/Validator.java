package com.ti.ccstudio.grace.internal.parser;

import java.util.ArrayList;

/**
 * Set of static classes used to validate attributes.
 */
class Validator {

	static IntegerValidator         asInteger     = new IntegerValidator(); 
	static StringValidator          asString      = new StringValidator();
	static FloatValidator           asFloat       = new FloatValidator();
	static BooleanValidator         asBoolean     = new BooleanValidator();
	static ColorValidator           asColor     = new ColorValidator();
	
	static final String Required = "<required>";
	
	/**
	 * Abstract class used to validate attributes.
	 * All Validators must derive from this class.
	 */
	static abstract class AbstractValidator 
	implements AttributeMap.IValidator
	{
		/**
		 * Gets a String attribute.
		 * This method will obtain the attribute specified by the
		 * primary name; if unavailable the method will try alternate names.
		 * If defaultValue is passed, then the search will not fail if the attribute
		 * is not found.
		 * 
		 * @param   priNm - primare name of attribute
		 * @param   defaultValue - use this value if attribute not found
		 * @param   altNm - alternate name of attribute
		 * @param   attr - attribute map
		 * @return  attribute value as a string.
		 */
		protected String getValidatedString(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			String rv;
			rv = attr.getNamedAttribute(priNm, altNm, isRequired, defaultValue, this);
			
			if (rv != null && rv.length() == 0 ){
				StringBuilder msg = new StringBuilder(attr.composeInvalidAttributeErrMsg(priNm));
				msg.append("  This attribute cannot be empty.");
				
				if (defaultValue != null && defaultValue.length() > 0) {
					msg.append("  If you want the default value of \"");
					msg.append(defaultValue);
					msg.append("\", then remove this attribute compelely.");
				}
				attr.throwValidationException(msg.toString());
			}
			else if (rv == Required){
				attr.throwMissingRequiredAttributeErrMsg(priNm, this);
			}
			
			return rv;
		}
		
		/**
		 * No list of possible values by default.
		 * 
		 * @return  null
		 */
		public ArrayList<String> getListofPossibleValues()
		{
			return null;
		}
		
	}
	
	/**
	 * Abstract class used to validate attributes that are object types
	 * All Object Validators must derive from this class.
	 */
	static abstract class AbstractObjectValidator<T> 
	extends AbstractValidator
	{
		abstract T getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException;
		
		T getAttribute(String nm, String defaultValue, AttributeMap attr)
		throws XMLParseException
		{
			return getAttribute(nm, defaultValue, null, true, attr);
		}
	}
	
	/*
	 * Validate attributes specified as integers (long)
	 * 
	 * Example
	 *   int rv = attrMap.getAttribute("myIntValue", 0, Validator.asInteger);
	 */
	static class IntegerValidator extends AbstractValidator
	{	
		long getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			String str;
			long rv;
			str = getValidatedString(priNm, defaultValue, altNm, isRequired, attr);
			try {
				rv = Long.parseLong(str);
			}
			catch (NumberFormatException e) {
				StringBuilder msg = new StringBuilder(attr.composeInvalidAttributeErrMsg(priNm));
				msg.append("  To be honest, I was expection an integer value.  ");
				msg.append(e.getMessage());
				throw new XMLParseException(msg.toString());
			}
			return rv;
		}
		
		long getAttribute(String priNm, String defaultValue, AttributeMap attr)
		throws XMLParseException
		{
			return getAttribute(priNm, defaultValue, null, true, attr);
		}
		
		public String toHelpString() {
			return "integer";
		}
	}
	
	/**
	 * Validate attributes specified as strings
	 * 
	 * Example
	 *   String rv = attrMap.getAttribute("myStringValue", "default", Validator.asString);
	 *
	 */
	static class StringValidator extends AbstractValidator
	{
		String getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			return getValidatedString(priNm, defaultValue, altNm, isRequired, attr);
		}
		
		String getAttribute(String priNm, String defaultValue, AttributeMap attr)
		throws XMLParseException
		{
			return getAttribute(priNm, defaultValue, null, true, attr);
		}
		
		public String toHelpString() {
			return "string"; 
		}
	}
	
	/**
	 * Validate attributes specified as floating point values
	 * 
	 * Example
	 *   float rv = attrMap.getAttribute("myFloatValue", 0, Validator.asFloat);
	 *
	 */
	static class FloatValidator extends AbstractValidator
	{
		double getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			String str;
			double rv;
			str = getValidatedString(priNm, defaultValue, altNm, isRequired, attr);
			try {
				rv = Double.parseDouble(str);
			}
			catch (NumberFormatException e) {
				StringBuilder msg = new StringBuilder(attr.composeInvalidAttributeErrMsg(priNm));
				msg.append("  To be honest I was expecting a floating point value.  ");
				msg.append(e.getMessage());
				throw new XMLParseException(msg.toString());
			}
			return rv;
		}
		
		double getAttribute(String priNm, String defaultValue, AttributeMap attr)
		throws XMLParseException
		{
			return getAttribute(priNm, defaultValue, null, true, attr);
		}
		
		public String toHelpString() {
			return "float";
		}
	}
	
	/**
	 * Validate attributes specified as boolean values
	 * 
	 * Example
	 *   bool b  = attrMap.getAttribute("lefty", "false", Validator.asBoolean);
	 */
	static class BooleanValidator extends AbstractValidator
	{
		boolean getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			String str;
	
			str = getValidatedString(priNm, defaultValue, altNm, isRequired, attr);
	
			if (str.compareToIgnoreCase("true") == 0)
				return true;
			else if (str.compareToIgnoreCase("false") == 0)
				return false;
			else {
				StringBuilder msg = new StringBuilder(attr.composeInvalidAttributeErrMsg(priNm));
				msg.append("  This attribute must be either \"true\" or \"false\".");
				throw new XMLParseException(msg.toString());
			}
	
		}
		
		boolean getAttribute(String priNm, String defaultValue, AttributeMap attr)
		throws XMLParseException
		{
			return getAttribute(priNm, defaultValue, null, true, attr);
		}
		
		public String toHelpString() {
			return "boolean";
		}
	}
	
	static class ColorValidator 
	extends AbstractObjectValidator<java.awt.Color>
	{
		@Override
		java.awt.Color getAttribute(String priNm, String defaultValue, String altNm[], boolean isRequired, AttributeMap attr)
		throws XMLParseException
		{
			String str;
			java.awt.Color c;
	
			str = getValidatedString(priNm, defaultValue, altNm, isRequired, attr);
			try {
				c = Color.Attributes.parseColorAttribute(str);
			}
			catch(NumberFormatException e) {
				StringBuffer xml = new StringBuffer();
				xml.append("<form><p>");
				xml.append(attr.composeInvalidAttributeFormErrMsg(priNm));
				xml.append("  I do not recognize the color.  To be honest, I was expecting one of the following:</p>");
				xml.append("<li> a 6 digit hex number preceeded by a # character; for example, \"#000000\" for the color black.</li>");
				xml.append("<li> a 6 digit hex number preceeded by a 0x sequence; for example, \"0xffffff\" for the color white.</li>");
				xml.append("<li> or the keyword \"default\" to use the default color.</li>");
				xml.append("</form>");
				throw new XMLParseException(xml.toString());
			}
			return c;
		}
		
		public String toHelpString() {
			return "hex value";
		}
	}
}
