/*
 * Turns element attributes into HTML and CSS text during export. Along the way it gathers the JSON
 * widget bindings, CSS icon classes and JavaScript that HtmlDocumentFactory later writes.
 * toAttributeString is the main path: values bound to the data model become JSON binding entries,
 * with "this" replaced by the current this pointer. Literal values become HTML attributes or
 * inline CSS, with pixel sizes converted to inches at the current DPI. Calls are order dependent:
 * setWidgetId sets the id used by the following attribute calls, addJsonOption options go to the
 * next toAttributeString call, and each pushThisPointerContext must be matched by
 * popThisPointerContext with its return value.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.EnumerationLiteral;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.IUriFloat;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.ui.actions.ConvertToHtmlActionDelegate;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

class HtmlParserContext
    extends ParserContext
{
    /**
     * Current widget id. It replaces any "id" or "for" value and names the widget in each JSON
     * binding; setWidgetId changes it.
     */
    private String widgetId = "widget0";
    /**
     * Starts with one default binding entry. Later entries are joined with ",\n" and wrapped into
     * a full document by getJsonBindings.
     */
    private StringBuilder json = new StringBuilder("\t{\n" +
        "\t\t\"serverBindName\": \"backplane.$default_model\",\n" +
        "\t\t\"options\": { \"defaultValue\" : \"rtsc\" }\n" +
        "\t}");
    /**
     * Pixels per inch for size conversions; a "DPI" attribute changes it for all later conversions
     * only.
     */
    private long dpi = 96;
    /**
     * Each non-clickable HotSpot takes the next value (-100, -99, ...), so later images stack
     * above earlier ones but stay below clickable ones at 1.
     */
    private int image_z = -100;     // stacking order for non-clickable background images
    private StringBuilder styles;
    private StringBuilder javaScript;
    private int warningCount = 0;
    /**
     * Path that replaces "this" in bound expressions; null when no context has been pushed.
     */
    private String thisPointer;
    /**
     * Maps "widget.<id>.selection" keys to the enumeration that widget selects from.
     */
    private HashMap<String, IUriEnumeration> widgetBindings;

    /**
     * Cache keys of icon classes already written into styles, so each image gets one CSS rule.
     */
    private HashSet<String> iconClasses = null;
    /**
     * Every widget id assigned so far, whether or not uniqueness was forced.
     */
    private HashSet<String> identifiers = new HashSet<String>();

    /**
     * Options from addJsonOption that are waiting for the next binding entry.
     */
    StringBuilder jsonOptions = null;

    HtmlParserContext( FileType type, File filename )
    {
        super(type, filename);
    }

    /**
     * Converts an attribute name and value to HTML attribute text.
     * Values bound to the data model are recorded as JSON bindings instead.
     * @param name - attribute name
     * @param o - attribute value
     * @return the HTML attribute text, or an empty string
     */
    public String toAttributeString(String name, Object o)
    {
        // An "id" attribute always outputs the current widget id, whatever its value.
        if (name.compareTo("id") == 0)
            o = widgetId;

        StringBuilder jsonOptions = this.jsonOptions;
        // Pending options are taken and cleared before any return, so they belong only to this
        // call even when no binding entry is written.
        this.jsonOptions = null;

        if (o == null)
            return "";

        String str = o.toString().trim();

        if (o instanceof IUriElement)
        {
            // A model-bound value is recorded as a JSON binding rather than written into the HTML.
            if (UriUtility.isValue(str))
            {
                if (thisPointer != null)
                {
                    str = thisReplaceAll(str, thisPointer);
                }

                if (name.compareTo("iconClass") == 0)
                {
                    Matcher m = Pattern.compile("\\s*value:\\s*[a-zA-Z_0-9.]+\\$used\\s*\\?\\s*this\\.(\\w*?)(Intn)?(Image)?\\s*:\\s*'(images/(\\w*)\\.(png|bmp|gif))'").matcher(str);

                    if (m.matches())
                    {
                        String variableName = m.group(1);
                        String extension = m.group(5);
                        String strippedExtension = extension.replace("_", "");
                        String strippedVariableName = variableName.replace("_", "");

                        // For example, variable "led_red" and file "ledRed" both reduce to
                        // "ledred", so the call recurses with the plain path "images/ledRed.png".
                        // That String value takes the literal iconClass path below.
                        if ( strippedVariableName.toLowerCase().endsWith(strippedExtension.toLowerCase())
                                || strippedVariableName.toLowerCase().startsWith(strippedExtension.toLowerCase())
                                || matchVariableName(m.group(1), m.group(5)) )
                            return toAttributeString(name, m.group(4) );
                        else
                        {
                            System.out.flush();
                            System.err.println("Warning: image \"" + str + "\" could not be converted.");
                            warningCount++;
                        }
                    }
                    else
                    {
                        // Matches a choice between "images/<name>_checked.<ext>" (or
                        // "<name>Checked") and "images/<name>.<ext>". The back-references make the
                        // second path repeat the same name and extension, as in
                        // 'images/btn_checked.png' : 'images/btn.png', where group 3 is
                        // "images/btn.png".
                        m = Pattern.compile("\\s*value:\\s*[a-zA-Z_0-9.]+\\$used\\s*\\?\\s*'images/(\\w*?)(?:_checked.|Checked.)(png|bmp|gif)?'\\s*:\\s*'(images/\\1\\.\\2)'").matcher(str);
                        if (m.matches())
                        {
                            return toAttributeString(name, m.group(3) );
                        }
                        else
                        {
                            System.out.flush();
                            System.err.println("Warning: image \"" + str + "\" could not be converted.");
                            warningCount++;
                        }
                    }
                    // A bound iconClass that cannot be converted yields neither an attribute nor a
                    // JSON binding.
                    return "";
                }

                // Adds ".$label" to the operand compared against a Mode value. "this.sel ==
                // this.clkMode" becomes "this.sel.$label == this.clkMode", and "this.clkMode ==
                // this.sel" becomes "this.clkMode == this.sel.$label".
                if (str.indexOf("==") > 0 && str.indexOf("Mode") > 0)
                {
                    str = insertString( str, Pattern.compile("this\\.[a-zA-Z_0-9\\.\\[\\]]+(\\s*==\\s*)this\\.[a-zA-Z_0-9\\.\\[\\]]+?Mode($|[^a-zA-Z_0-9\\.\\[\\]])"), ".$label");
                    str = insertString( str, Pattern.compile("this\\.[a-zA-Z_0-9\\.\\[\\]]+?Mode\\s*==\\s*this\\.[a-zA-Z_0-9\\.\\[\\]]+($|[^a-zA-Z_0-9\\.\\[\\]])"), ".$label");
                }

                str = str.replace(".$key", ".$name");

                // A comma is needed before each new entry because json never starts empty.
                if (json.length() != 0)
                    json.append(",\n");

                json.append("\t{\n");
                json.append("\t\t\"propertyName\": \"");
                // A bound "enabled" is stored as a negated readOnly binding: path "x.en" gives
                // serverBindName "!(x.en)".
                if (name.compareTo("enabled") == 0)
                {
                    json.append("readOnly\",\n\t\t\"serverBindName\": \"");
                    json.append("!(");
                    json.append(UriUtility.getPath(str));
                    json.append(")");
                }
                else
                {
                    // link attributes are bound under a widget specific property name
                    json.append( name.compareTo("link") == 0 ? widgetId + ".link" : name );
                    json.append("\",\n\t\t\"serverBindName\": \"");
                    json.append(UriUtility.getPath(str));
                }
                // Enumerations other than single literals bind to their ".$labels" list and get
                // dataType "Array".
                if (o instanceof IUriEnumeration && !(o instanceof EnumerationLiteral) )
                {
                    json.append(".$labels");
                }
                json.append("\",\n");
                json.append("\t\t\"widgetId\": \"");
                // Link bindings name the widget in the property name, so the widgetId field is the
                // fixed "prop".
                json.append( name.compareTo("link") == 0 ? "prop" : widgetId );
                json.append("\",\n");
                json.append("\t\t\"options\": {\"dataType\": \"");
                if (o instanceof IUriInteger)
                    json.append("Integer");
                else if (o instanceof IUriBoolean)
                    json.append("Boolean");
                else if (o instanceof IUriEnumeration)
                    json.append("Array");
                else if (o instanceof IUriFloat)
                    json.append("Float");
                else
                    json.append("String");
                json.append("\"");
                if ( jsonOptions != null )
                    json.append(jsonOptions.toString());

                json.append("}\n");
                json.append("\t}");
                // A bound "visible" or "enabled" still emits a starting attribute; "link" and
                // "href" emit click handlers; every other bound attribute adds nothing to the
                // HTML.
                if (name.compareTo("visible") == 0)
                    return " visible=\"false\"";
                if (name.compareTo("enabled") == 0)
                    return " readOnly=\"readOnly\"";
                if (name.compareTo("link") == 0)
                {
                    addJavaScript(""); // signal that we need global on-click function
                    return " onclick=\"grace.navigation.doOnClick(this);\"";
                }
                if (name.compareTo("href") == 0)
                {
                    addJavaScript(""); // signal that we need global on-click function
                    return " onclick=\"grace.navigation.doOnHyperlinkClick(this);\"";
                }

                return "";
            }
            else if (UriUtility.isLiteral(str) || UriUtility.isReference(str))
                str = UriUtility.getPath(str);
        }

        // *** add more conversions here ***
        if (name.compareTo("left") == 0 || name.compareTo("top") == 0
                || name.endsWith("width") || name.endsWith("height") )
        {
            // Integer.parseInt throws NumberFormatException on non-integer text. For example, 144
            // at 96 DPI gives " width:1.5in;". Any name ending in "width" or "height" takes this
            // path.
            int pixels = Integer.parseInt(str);
            float inches = (float)pixels / (float)dpi;
            str = Float.toString(inches);
            return  " " + name + ":" + str + "in;";
        }

        if (name.compareTo("image") == 0)
        {
            name = "src";
            // The image path is tried as given against the output location, then one directory up,
            // and is then made relative to the output file's directory.
            if (!getAbsolutePath(new File(str)).exists())
            {
                if (getAbsolutePath(new File("../" + str)).exists())
                {
                    str = "../" + str;
                }
            }
            str = getRelativeFilenameURL(str);
        }
        else if (name.compareTo("DPI") == 0)
        {
            // Only changes the DPI state and emits nothing; text that is not an integer throws
            // here.
            dpi = Integer.parseInt(str);
            return "";
        }
        else if (name.compareTo("z-index") == 0)
        {
            if (o instanceof HotSpot && !((HotSpot)o).isClickable())
                str = Integer.toString(image_z++);
            else
                str = Integer.toString(1);
            return  " " + name + ":" + str + ";";
        }
        else if (name.compareTo("align") == 0)
        {
            // "wrap" is not a text-align value, so it produces no style.
            if (str.compareTo("wrap") == 0)
                return "";
            return " text-align: " + str + ";";
        }
        else if (name.compareTo("for") == 0)
        {
            str = widgetId;
        }
        else if (name.compareTo("enabled") == 0 || name.compareTo( "readOnly") == 0 )
        {
            // a true "enabled" is not read-only; a true "readOnly" is
            str = ("true".compareTo(o.toString()) == 0) != (name.compareTo("enabled") == 0) ? "readOnly" : null;
            // The value is "readOnly" exactly when "enabled" is not "true" or "readOnly" is
            // "true". Otherwise it is null and the final check emits nothing; for example,
            // enabled="false" gives readOnly="readOnly".
            name = "readOnly";
        }
        else if ( name.compareTo("iconClass") == 0)
        {
            String originalPath = str;
            // Writes the icon's CSS rule and emits its class name. It then looks for a checked
            // variant: "images/btn.png" tries "images/btnChecked.png" and, if that has no image,
            // "images/btn_checked.png".
            str = createIconClass(originalPath);
            if (str != null)
            {
                // find possible "checked" versions of button
                int index = originalPath.lastIndexOf('.');
                if (index > 0 && index < (originalPath.length() - 1) )
                {
                    originalPath = originalPath.substring(0, index) + "Checked" + originalPath.substring(index);
                    if (createIconClass(originalPath) == null)
                    {
                        originalPath = originalPath.substring(0, index) + "_checked" + originalPath.substring(index+"Checked".length());
                        createIconClass(originalPath);
                    }
                }
            }
        }
        else if (name.compareTo("link") == 0 )
        {
            if (str != null && str.length() > 0)
            {
                // catch any possible links for button widget
                addJavaScript(""); // signal that we need global on-click function
                // Backslashes and single quotes are escaped for the JavaScript string literal
                // before XML escaping for the attribute.
                return " onclick=\"grace.navigation.setUrl('" + AbstractXmlNode.toStringWithXmlEscapeChars(str.replace("\\", "\\\\").replace("'", "\\'")) + "');\"";
            }
        }
        if (str != null && str.length() > 0)
        {
            // fix newline problem - convert back to space
            str = str.replace( '\n', ' ');
            String outputStr = " " + name + "=\"" + AbstractXmlNode.toStringWithXmlEscapeChars(str) + "\"";
            // convert html relative href-links
            if (name.compareTo("href") == 0 && str != null && str.length() > 0)
            {
                // Adds a click handler only when UriUtility classifies the target as a URI but not
                // as HTML.
                if ( UriUtility.isURI(str) && !UriUtility.isHtml(str) )
                {
                    addJavaScript(""); // signal that we need global on-click function
                    outputStr += " onclick=\"grace.navigation.doOnHyperlinkClick(this);\"";
                }
            }

            return outputStr;
        }
        return "";
    }

    /**
     * Drops everything up to and including "Intn" in the variable name and splits the rest into
     * capitalised words. Each word, lower-cased and in order, must be a prefix of the matching
     * underscore-separated file-name token. "single" is also accepted for the word "signle". Words
     * must begin with an upper-case letter to match: "RedLed" against "red_led" compares "red" and
     * "led".
     */
    private static boolean matchVariableName( String varName, String extension)
    {
        int index = varName.indexOf("Intn");
        if (index >= 0)
            varName = varName.substring(index + "Intn".length());

        Matcher m = Pattern.compile("([A-Z]+[a-z0-9]*)").matcher(varName);

        String[] tokens = extension.split("_");
        int i;
        for (i = 0; i < tokens.length && m.lookingAt(); i++)
        {
            String currentToken = m.group().toLowerCase();
            if (!tokens[i].startsWith( currentToken))
            {
                if (tokens[i].compareTo("single") != 0 || currentToken.compareTo("signle") != 0)
                {
                    return false;
                }
            }
            m.region(m.end(), varName.length());
        }
        if (tokens.length <= 0 || !m.hitEnd())
            return false;
        return true;
    }

    /**
     * Spaces and hyphens become underscores, and characters outside [._a-zA-Z0-9#@$] are removed.
     * With forceUnique, a counter from 1 is appended until the id is new, so "my-btn" twice gives
     * "my_btn" then "my_btn1".
     */
    @Override
    public void setWidgetId(String string, boolean forceUnique)
    {
        this.widgetId = string;
        widgetId = widgetId.replaceAll("[ -]", "_");

        // clean all characters that don't conform to attribute name
        this.widgetId = this.widgetId.replaceAll("[^._a-zA-Z0-9#@$]", "");

        String cleanedId = this.widgetId;
        int index = 1;
        while (forceUnique && identifiers.contains(widgetId))
        {
            widgetId = cleanedId + Integer.toString(index++);
        }
        identifiers.add(this.widgetId);
    }

    /**
     * Wraps the collected entries in {"widgetBindings": [...]} and always appends an entry binding
     * splashScreen's visible to false. It reads json without changing it.
     */
    public String getJsonBindings()
    {
        StringBuilder sb = new StringBuilder("{\"widgetBindings\": [\n");
        sb.append(json.toString());
        if (json.length() != 0)
            sb.append(",\n");
        sb.append("\t{\n");
        sb.append("\t\t\"propertyName\": \"visible\",\n");
        sb.append("\t\t\"serverBindName\": \"false\",\n");
        sb.append("\t\t\"widgetId\": \"splashScreen\",\n");
        sb.append("\t\t\"options\": {\"dataType\": \"Boolean\"}\n");
        sb.append("\t}");
        sb.append("\n]}\n");
        return sb.toString();
    }

    /**
     * Replaces "this" only when a non-word character stands on both sides, so "this" at either end
     * of the string or inside "thisX" is kept. For example, " this.a" with pointer "m.b" becomes "
     * m.b.a".
     */
    private String thisReplaceAll(String str, String thisPointer)
    {
        return str.replaceAll( "(?<=\\W)this(?=\\W)", thisPointer);
    }

    /**
     * Returns the previous pointer, which the caller must pass back to popThisPointerContext. A
     * registered widget selection is rewritten to index its enumeration: "widget.sel.selection"
     * bound to "a.b" becomes "a.b[widget.sel.value]". A null argument keeps the current pointer
     * but still returns it.
     */
    @Override
    Object pushThisPointerContext(IUriString o)
    {
        String oldThisPointer = thisPointer;
        if (o != null)
        {
            thisPointer = UriUtility.getPath(o.toString());
            if (widgetBindings != null )
            {
                if (thisPointer.startsWith("widget."))
                {
                    IUriEnumeration e = widgetBindings.get(thisPointer);
                    if (e != null)
                    {
                        thisPointer = thisPointer.replaceFirst(".selection", ".value");
                        thisPointer = UriUtility.getPath(e.toString()) + "[" + thisPointer + "]";
                    }
                }
            }
            if (oldThisPointer != null)
            {
                // Resolves "this" inside the new pointer against the enclosing one, so nested
                // contexts compose.
                thisPointer = thisReplaceAll(thisPointer, oldThisPointer);
            }
        }
        return oldThisPointer;
    }

    @Override
    void popThisPointerContext(Object o)
    {
        // A null saved value clears the pointer; saved values that are not Strings are ignored.
        if (o == null)
            thisPointer = null;
        else if (o instanceof String)
            thisPointer = (String)o;
    }

    @Override
    void registerWidgetBinding(String id, IUriEnumeration bindingPath)
    {
        if (widgetBindings == null)
            widgetBindings = new HashMap<String, IUriEnumeration>();

        // The key uses the same "widget.<id>.selection" form that pushThisPointerContext looks up.
        widgetBindings.put("widget." + id + ".selection", bindingPath);
    }

    /**
     * Loads the image and appends a CSS rule setting the background image and the image's pixel
     * width and height. Checked variants are scoped under ".dijitChecked" and share the unchecked
     * class name. It returns that class name, or null when no image data is obtained. The cache
     * key keeps any Checked suffix, so "btn" and "btnChecked" each get one rule; a cached name is
     * returned as it stands.
     */
    private String createIconClass( String filename )
    {
        String returnValue = null;
        File file = new File(filename);
        String baseName = file.getName();

        int index = baseName.lastIndexOf(".");
        baseName = index > 0 ? baseName.substring(0, index) : baseName;

        boolean isChecked = baseName.endsWith("Checked");
        boolean isChecked2 = baseName.endsWith("_checked");
        if (iconClasses == null)
            iconClasses = new HashSet<String>();

        if (iconClasses.contains(baseName))
        {
            returnValue = baseName;
        }
        else
        {
            String cacheKey = baseName;

            if (isChecked)
            {
                baseName = baseName.substring(0, baseName.length() - "Checked".length());
            }
            else if (isChecked2)
            {
                baseName = baseName.substring(0, baseName.length() - "_checked".length());
            }

            try
            {
                file = getAbsolutePath(file);
                if (!file.exists())
                {
                    // The "../" form is kept in filename, so the CSS url below points at the
                    // location actually found.
                    filename = "../" + filename;
                    file = getAbsolutePath(new File(filename));
                }

                URL iconURL = file.toURI().toURL();
                ImageDescriptor id = ImageDescriptor.createFromURL(iconURL);
                ImageData data = null;
                if ( id != null )
                    data = id.getImageData();

                if (data != null)
                {
                    if (styles == null)
                        styles = new StringBuilder();
                    String indent = "\t\t";
                    styles.append( indent);
                    if (isChecked || isChecked2)
                    {
                        styles.append(".dijitChecked ");
                    }
                    styles.append(".");
                    styles.append(baseName);
                    styles.append(" {\n");

                    styles.append(indent);
                    styles.append("\tbackground-image: url('");
                    styles.append(getRelativeFilenameURL(filename));
                    styles.append("');\n");

                    styles.append(indent);
                    styles.append("\twidth: ");
                    styles.append(data.width);
                    styles.append("px;\n");

                    styles.append(indent);
                    styles.append("\theight: ");
                    styles.append(data.height);
                    styles.append("px;\n");

                    styles.append(indent);
                    styles.append("}\n");
                    iconClasses.add(cacheKey);
                    returnValue = baseName;
                }
            }
            catch ( MalformedURLException e )
            {
            }
        }
        return returnValue;
    }

    /**
     * Makes str relative to the output file's directory, and leaves it unchanged when the context
     * has no filename.
     */
    private String getRelativeFilenameURL(String str)
    {
        File filename = getFilename();
        if (filename != null)
        {
            str = ConvertToHtmlActionDelegate.createRelativeHtmlUrl(str, filename.getParent());
        }
        return str;
    }

    public String getStyles()
    {
        return styles == null ? null : styles.toString();
    }

    public String getJavaScript()
    {
        return javaScript == null ? null : javaScript.toString();
    }

    /**
     * Even an empty string makes getJavaScript non-null, which is what makes the template include
     * grace.js.
     */
    public void addJavaScript(String str)
    {
        if (javaScript == null)
            javaScript = new StringBuilder();
        javaScript.append(str);
    }

    /**
     * Inserts strInsert just before the start of capture group 1 in each match, continuing the
     * search after each match. The pattern must therefore define group 1; a string with no match
     * is returned unchanged.
     */
    private String insertString( String str, Pattern pattern, String strInsert )
    {
        int offset = 0;
        StringBuilder sb = null;
        Matcher m = pattern.matcher( str );
        while (m.find(offset))
        {
            int index = m.start(1);  // first capture
            if (sb == null)
                sb = new StringBuilder();
            sb.append(str.substring( offset, index ));
            sb.append(strInsert);
            offset = m.end();
            sb.append(str.substring( index, offset ));
        }
        if (sb != null)
        {
            sb.append(str.substring(offset));
            str = sb.toString();
        }
        return str;
    }

    @Override
    public int getWarningCount()
    {
        return warningCount;
    }

    /**
     * Adds an option to the next binding's options object: ("format", "hex") appends , "format" :
     * "hex". Name and value are written between quotes exactly as given.
     */
    public void addJsonOption( String name, String value )
    {
        if (jsonOptions == null)
            jsonOptions = new StringBuilder();
        jsonOptions.append(", \"");
        jsonOptions.append(name);
        jsonOptions.append("\" : \"");
        jsonOptions.append(value);
        jsonOptions.append("\"");
    }
}
