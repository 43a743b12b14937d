package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.DetailsBindingContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.GridComposite;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A class which implements a document element which has only simple elements as children.
 * 
 */
abstract class AbstractXmlCollection extends AbstractXmlNode {

	protected static final int COMPOSITE_BORDER = 0;

	protected ArrayList<IXmlDocumentElement> children = new ArrayList<IXmlDocumentElement>(5);

	protected static final String CONTEXT = "context"; //$NON-NLS-1$

	/**
	 * 
	 * @param newChild
	 * @throws XMLParseException
	 */
	public void addChild(IXmlDocumentElement newChild) throws XMLParseException {
		children.add(newChild);
	}


	/**
	 * Widgets are constructed on this collection container of children.  To do
	 * so the created widgets will be parented to {@code parent}.
	 * 
	 * @param parent
	 * @param factoryContext
	 */
	public void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext) {
		if (children != null) {
			// preserve binding context and model context in case thisContext is null
			IBindingContext bindingContext = factoryContext.getBindingContext();
			IModelContext modelContext = factoryContext.getModelContext();

			// if <this> has a context attribute
			// ... create a new details model context
			// ... create a new details binding context
			if (thisContext != null) {
				IModelContext detailsModel = modelContext.createDetailsModelContext(
						UriString.bind(thisContext, bindingContext, null));
				factoryContext.setBindingContext(new DetailsBindingContext(bindingContext,
                        detailsModel.createBindingContext()));
				factoryContext.setModelContext(detailsModel);
			}

			for (IXmlDocumentElement xmlDocElement : children) {
				xmlDocElement.createWidgets(parent, factoryContext);
			}
			
			if (thisContext != null) {
                factoryContext.setBindingContext(bindingContext);
                factoryContext.setModelContext(modelContext);
			}
		}
	}

	protected int countNumberOfTableColumns() {
		return 1;
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 */
	protected IHtmlDocumentGeneratorRule createRule(ParserContext context) {
		return new DefaultHtmlDocumentGeneratorRule();
	}
	
	protected String getTagBody(String thisIndent, StringBuilder sb, ParserContext context) {
		String result = null;
		if (children.size() != 0) {
			StringBuilder bodyAttributes = new StringBuilder("\n"); //$NON-NLS-1$
			IHtmlDocumentGeneratorRule rule = createRule(context);
			rule.openRule(thisIndent, bodyAttributes, context);
			for (IXmlDocumentElement xmlDocElement : children) {
				rule.applyRule(xmlDocElement, sb, thisIndent, bodyAttributes, context);
			}
			rule.closeRule(thisIndent, bodyAttributes, context);
			result = bodyAttributes.toString();
		}
		return result;
	}

	protected interface ITraverseNode {
		public boolean onTraverse(IXmlDocumentElement node);
	}

	/**
	 * Traverse the document elements within this node.  The easiest way to
	 * conceive of traversal is with reference to hypertext.  A node-set of
	 * an <instance> element might contain naught but child elements.  A
	 * node-set of a <p> element might contain text or, possibly, another
	 * child element such as a <em> element.  Consider the traversal to be
	 * depth first and orderly.
	 * 
	 * @param observer
	 */
	protected void traverseNodes(ITraverseNode observer) {
		traverseNodesUntilStopped(observer);
	}

	private boolean traverseNodesUntilStopped(ITraverseNode observer) {
		for (IXmlDocumentElement child : children) {
			if (observer.onTraverse(child)) return true;
			if (child instanceof AbstractXmlCollection) {
				AbstractXmlCollection collection = (AbstractXmlCollection)child;
				if (collection.traverseNodesUntilStopped(observer)) return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param findTag
	 * @return
	 */
	IXmlDocumentElement getChildByName(String findTag) {
		return getChildByName(findTag, 0);
	}

	/**
	 * 
	 * @param findTag
	 * @param occurrence
	 * @return
	 */
	IXmlDocumentElement getChildByName(String findTag, int occurrence) {
		IXmlDocumentElement result = null;

		for (IXmlDocumentElement child : children) {
			if (findTag == null || child.getTagName().compareTo(findTag) == 0) {
				if (occurrence-- <= 0) {
					result = child;
					break;
				}
			}
		}

		return result;
	}

	public boolean canGrabHorizontalSpace() {
		boolean result = false;
		
		//
		// let any child dominate the vote
		//
		for (IXmlDocumentElement child : children) {
			if (child.canGrabHorizontalSpace()) { 
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * 
	 * @param style
	 * @param span
	 * @param parent
	 * @param factoryContext
	 * @return
	 */
	ParentWindowStack createComposite(int style,
			int span,
			ParentWindowStack parent,
			WidgetFactoryContext factoryContext) {
		Layout parentLayout = parent.getParent().getLayout();
		boolean grabHorizontalSpace = canGrabHorizontalSpace();
		
		Composite flexibleWindow = GridComposite.createComposite(factoryContext.getToolkit(),
				parent.getParent(), AbstractXmlCollection.COMPOSITE_BORDER);
		if (parentLayout instanceof GridWrapLayout) {
            flexibleWindow.setLayoutData(new GridWrapData(
					grabHorizontalSpace ? SWT.FILL : 3, 3, span));
		}
		else if (parentLayout instanceof GridLayout) {
			GridData gridData = new GridData(SWT.FILL, SWT.FILL,
					grabHorizontalSpace, false);
			gridData.horizontalSpan = span;
			flexibleWindow.setLayoutData(gridData);
		}
		else if ((Object) parentLayout instanceof TableWrapLayout) {
			TableWrapData wrapData = new TableWrapData(128, 128);
		
			wrapData.grabHorizontal = grabHorizontalSpace;
			wrapData.colspan = span;
			flexibleWindow.setLayoutData(wrapData);
		}
        GridWrapLayout flexLayout = new GridWrapLayout(style, 0, 5);
		flexibleWindow.setLayout(flexLayout);
		return new ParentWindowStack(flexibleWindow);
	}



	protected void parseAttributes(AttributeMap attributes,
			ParserContext parserContext) throws XMLParseException {
		thisContext =  UriString.asValueReference.getAttribute(CONTEXT, null, attributes);
		
		super.parseAttributes(attributes, parserContext);
	}

	protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
		if (!context.isHtmlFile()) {
			sb.append(context.toAttributeString(CONTEXT, thisContext));
		}
		super.addAttributesStrings(sb, context);
	}

	protected IUriString thisContext;
	public String toXmlString(String thisindent, StringBuilder sb, ParserContext context) {
		Object oldThisReference = context.pushThisPointerContext(thisContext);
		String result = super.toXmlString(thisindent, sb, context);
		context.popThisPointerContext(oldThisReference);
		
		return result;
	}
	
	abstract static class Factory extends AbstractXmlNode.Factory {
		private HashMap<String, IXmlDocumentElementFactory> factories =
				new HashMap<String, IXmlDocumentElementFactory>();
		
		protected Factory() {
			super();
		}
		
		protected void addXmlElementFactory(String tagName, IXmlDocumentElementFactory factory) {
			factories.put(tagName, factory);
		}
		
		public IXmlDocumentElementFactory getFactory(
				String tagName, 
				AttributeMap attributes,
				IXmlDocumentElement parent,
				ParserContext context) throws XMLParseException {
			IXmlDocumentElementFactory result = factories.get(tagName);
			if (result == null) {
				throw new XMLParseException(composeUnknownChildErrMsg(tagName));
			}
			return result;
		}
		
		private String composeUnknownChildErrMsg(String tagName) {
			StringBuffer errMsg = new StringBuffer();
			errMsg.append("<form><p>I do not recognize the document element &lt;"); //$NON-NLS-1$
			errMsg.append(tagName);
			errMsg.append("&gt;.  To be honest, I was expecting one of the following:</p>"); //$NON-NLS-1$
			for (String nextChild : factories.keySet()) {
				errMsg.append("<li indent =\"25\" bindent=\"10\">&lt;"); //$NON-NLS-1$
				errMsg.append(nextChild);
				errMsg.append("&gt;</li>");		 //$NON-NLS-1$
			}
			errMsg.append("</form>"); //$NON-NLS-1$
			return errMsg.toString();
		}

		HashMap<String, IXmlDocumentElementFactory> getFactories() {
			return factories;
		}
	}


}
