/*
 * Dispatches a generic control element to the factory of a concrete control type chosen by its
 * type attribute. It also maps free-form shape names to the same factories. A single shared
 * Factory instance holds two tables built in its constructor, primary type names and alias names,
 * with primaries always consulted first. Unknown types produce a form-text error listing only the
 * primary names. The Control node itself creates no widgets; the node actually returned is built
 * by the concrete factory.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.HashMap;
import java.util.Map;

class Control extends AbstractXmlNode
{
	static class Factory extends AbstractXmlNode.Factory
	{
		private static final String TYPE = "type";

		private HashMap<String, IXmlDocumentElementFactory> factories = new HashMap<String, IXmlDocumentElementFactory>();

        private HashMap<String, IXmlDocumentElementFactory> aliasFactories;

		/**
		 * Aliases live in a separate map so they resolve to the same factories without appearing
		 * in the error message, and they win in shape-name matching only when no primary name
		 * matches.
		 */
		private Factory()
		{
			this.factories.put("checkbox", CheckBox.factory);
			this.factories.put("editbox", EditBox.factory);
			this.factories.put("spincontrol", SpinControl.factory);
			this.factories.put("droplist", DropList.factory);
			this.factories.put("listbox", ListBox.factory);
			this.factories.put("pushbutton", PushButton.factory);
			this.factories.put("radiobutton", RadioButton.factory);
			this.factories.put("label", Label.factory);
			this.factories.put("radiogroup", RadioGroup.factory);
			this.factories.put("hotspot", HotSpot.factory);
			this.factories.put("bitmap", Bitmap.factory);
			this.factories.put("hyperlink", HyperLink.factory);
			this.factories.put("infobox", InfoBox.factory);
			this.factories.put("togglebutton", ToggleButton.factory);
			this.factories.put("popupmenu", PopupMenu.factory);
			this.factories.put("knob", Knob.factory);
			this.factories.put("slider",Slider.factory);
			this.factories.put("gauge", Gauge.factory);
			this.factories.put("progressbar", ProgressBar.factory);
			this.factories.put("jumper", Jumper.factory);
			this.factories.put("imagedroplist", ImageDropList.factory);
			this.aliasFactories = new HashMap<String, IXmlDocumentElementFactory>();
			this.aliasFactories.put("textbox", EditBox.factory);
			this.aliasFactories.put("spin", SpinControl.factory);
			this.aliasFactories.put("combobox", DropList.factory);
			this.aliasFactories.put("hotlink", HotSpot.factory);
		}

		static IXmlDocumentElement createControl(String tagName, AttributeMap attrs, ParserContext context) 
			throws XMLParseException
		{
			// Static entry point that routes through the shared factory instance, so callers need
			// no reference to it.
			return ((Control.Factory) Control.factory).createXmlDocumentElement(tagName, attrs, context);
		}
		
		@Override
		public IXmlDocumentElement createXmlDocumentElement(String tagName, AttributeMap attrs, ParserContext context)
			throws XMLParseException
		{
            IXmlDocumentElement control = null;
            // With no attributes the result is null and no lookup happens.
            if (attrs != null)
            {
                String controlType = Validator.asString.getAttribute(TYPE, "<required>", attrs);
    			IXmlDocumentElementFactory factory = this.factories.get(controlType);
                if(factory == null)
                {
                    factory = this.aliasFactories.get(controlType);
                }
    			if(factory != null)
    			{
                    control = factory.createXmlDocumentElement(tagName, attrs, context);
                }
                else
                {
					// The type value is neither a primary nor an alias key, so the composed
					// message is handed to the attribute map's throwValidationException.
					String msg = composeUnknownTypeErrorMessage(controlType);
					attrs.throwValidationException(msg);
                }
            }
            return control;
		}

		public String composeUnknownTypeErrorMessage(String controlType)
		{
			StringBuffer msg = new StringBuffer();
			msg.append("<form><p>I do not recognize the control with attribute type=\"");
			msg.append(controlType);
			msg.append("\".  To be honest, I was expecting one of the following types instead:</p>");
			// Lists primary keys in HashMap iteration order, which is unspecified; aliases such as
			// "textbox" are not listed.
			for(String type : this.factories.keySet())
			{
				msg.append("<li indent =\"25\" bindent=\"10\">");
				msg.append(type);
				msg.append("</li>");
			}
			msg.append("</form>");
			return msg.toString();
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName)
		{
			return null;
		}

		HashMap<String, IXmlDocumentElementFactory> getFactories()
		{
			return this.factories;
		}
	};

	static IXmlDocumentElementFactory factory = new Factory();

	private Control()
	{}

    @Override
	public void createWidgets(ParentWindowStack parentStack, WidgetFactoryContext factoryContext)
    {
		// Do Nothing
	}

    static IXmlDocumentElement createVisioControl(String ctrlName, AttributeMap attrs,
            ParserContext context) throws XMLParseException
    {
        IXmlDocumentElement control = null;
        Map.Entry<String, IXmlDocumentElementFactory> ctrlFactory = getFactoryEntryOfVisioControl(ctrlName);
        
        if (ctrlFactory != null)
        {
            // The matched table key, not the original shape name, is passed on as the tag name.
            control = ctrlFactory.getValue().createXmlDocumentElement(ctrlFactory.getKey(), attrs, context);
        }

        return control;
    } // End createVisioControl
    
    /**
     * Check if it's Visio Shapes control
     */
    static boolean isVisioControl(String ctrlName)
    {
        if (getFactoryEntryOfVisioControl(ctrlName) != null)
        {
            return true;
        }
        return false;
    } // End isVisioControl
    
    private static Map.Entry<String, IXmlDocumentElementFactory> getFactoryEntryOfVisioControl(String ctrlName)
    {
        // Spaces are removed and the text is lowercased, then matched by substring, and among
        // primary keys the longest contained key wins; e.g. "Image Drop List" becomes
        // "imagedroplist", which contains both "droplist" and "imagedroplist", so the 13-character
        // key wins and ImageDropList is used.
        String parsingCtrl = ctrlName.replaceAll(" ", "").toLowerCase();
        Map.Entry<String, IXmlDocumentElementFactory> bestMatch = null;
        
        for (Map.Entry<String, IXmlDocumentElementFactory> nameAndFacory : ((Control.Factory)factory).factories.entrySet())
        {
            if (parsingCtrl.contains(nameAndFacory.getKey())
                && (bestMatch == null || nameAndFacory.getKey().length() > bestMatch.getKey().length()))
            {
                bestMatch = nameAndFacory;
            }
        } // End for
        if (bestMatch != null)
        {
            return bestMatch;
        }
        
        // Aliases are tried only when no primary key matched, and the first alias found in HashMap
        // order is returned without a length comparison; e.g. "Text Box" matches only the alias
        // "textbox" and yields the EditBox factory.
        for (Map.Entry<String, IXmlDocumentElementFactory> nameAndFacory : ((Control.Factory)factory).aliasFactories.entrySet())
        {
            if (parsingCtrl.contains(nameAndFacory.getKey()))
            {
                return nameAndFacory;
            }
        } // End for
        
        return null;
    } // End getFactoryEntryOfVisioControl

} // End class
