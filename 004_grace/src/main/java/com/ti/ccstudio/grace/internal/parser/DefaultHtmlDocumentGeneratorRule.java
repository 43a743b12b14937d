/*
 * Root rule that writes document elements into a buffer, handing off in HTML mode to whichever
 * element-provided rule is active and nesting that rule's output one tab deeper.
 */
package com.ti.ccstudio.grace.internal.parser;

class DefaultHtmlDocumentGeneratorRule implements IHtmlDocumentGeneratorRule
{
	IHtmlDocumentGeneratorRule currentRule;
	
	DefaultHtmlDocumentGeneratorRule()
	{
	}

	public IHtmlDocumentGeneratorRule applyRule(IXmlDocumentElement xmlDocument,
			StringBuilder sb, String indent, StringBuilder buffer, ParserContext context)
	{
		if(context.isHtmlFile())
		{
			if(this.currentRule != null)
			{
				// A nested rule returning null signals that it has ended, which lets the current
				// element start a new rule if it is one.
				this.currentRule = this.currentRule.applyRule(xmlDocument, sb, indent, buffer, context);
			}
	
			if(this.currentRule == null)
			{
				if(xmlDocument instanceof IHtmlDocumentGeneratorRule)
				{
					this.currentRule = (IHtmlDocumentGeneratorRule)xmlDocument;
					this.currentRule.openRule(indent, buffer, context);
				}
			}
		}

		buffer.append(xmlDocument.toXmlString((this.currentRule != null) ? indent + '\t' : indent, sb, context));
		buffer.append('\n');

		// Returning itself keeps this object as the caller's rule.
		return this;
	}

	public void openRule(String indent, StringBuilder sb, ParserContext context)
	{

	}

	public void closeRule(String indent, StringBuilder sb, ParserContext context)
	{
		if(this.currentRule != null)
		{
			this.currentRule.closeRule(indent, sb, context);
			this.currentRule = null;
		}
	}
}
