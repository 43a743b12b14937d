/*
 * Generates HTML reference pages for the GUI XML schema by running each element factory against a
 * recording attribute map and collecting which attributes it asks for. The constructor loads
 * optional description text, then walks the factory tree from the gep root through addElement.
 * That walk fills the elements and controls maps and the factory-to-element index. writeSchema
 * then writes one page per element and per control, plus an index.html of elements.
 * Element.toHtmlPage assembles each page from the shared maps and the two description strings, so
 * the tree must be complete before writing, which the constructor ensures.
 */
package com.ti.ccstudio.grace.internal.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

class SchemaHelpWriter {
    
    /*
     * Entry point for running from the command line
     */
    public static void main(String[] s) {
        // Expects exactly one argument, naming an existing directory. Any IOException while
        // writing stops the remaining output and is reported on stderr.
        if (s.length != 1) {
            System.err.println("Missing output directory to create Html code");
        }
        else {
            File dest = new File(s[0]);
            if (dest.isDirectory()) {
                SchemaHelpWriter writer = new SchemaHelpWriter();
                try {
                    writer.writeSchema(dest);
                }
                catch (IOException ex) {
                    System.err.println(ex.getLocalizedMessage());
                    System.err.println("Errors Occured and the operation was aborted.");
                }
            }
            else {
                System.err.println("Path parameter is not a valid directory name");
            }
        }        
    }
    
    SchemaHelpWriter() {
        // Looks up the description file as a class resource first, falling back to a path relative
        // to the working directory. If the URL cannot be converted to a URI, its raw path is used.
        URL docFileUrl = getClass().getResource(DescriptionFile);
        File docFile;
        if (docFileUrl == null) {
            docFile = new File(DescriptionFile);
        }
        else {
            try {
                docFile = new File(docFileUrl.toURI());
            }
            catch (Exception e) {
                docFile = new File(docFileUrl.getPath());
            }
        }
        
        // A missing or unreadable file is tolerated: both description strings stay empty and every
        // lookup returns nothing.
        if (docFile.exists()) {
            try {
                FileReader r = new FileReader(docFile);
                BufferedReader reader = new BufferedReader(r);
                StringBuilder builder = null;
                try {
                    String line;
                    line = reader.readLine();
                    while (line != null) {
                        // Lines before the Elements heading are skipped because builder is still
                        // null. Text between the two headings becomes elementDescriptions and the
                        // rest becomes attributeDescriptions. Lines are joined without line
                        // breaks.
                        if (line.startsWith("<h1>Elements</h1>")) {
                            builder = new StringBuilder();
                        }
                        else if (line.startsWith("<h1>Attributes</h1>")) {
                            elementDescriptions = builder.toString();
                            builder = new StringBuilder();
                        }
                        else {
                            if (builder != null) {
                                builder.append(line);
                            }
                        }
                        line = reader.readLine();
                    }
                    if (builder != null) {
                        attributeDescriptions = builder.toString();
                    }
                }
                catch (IOException e) {
                    // Ignore, just won't have descriptions or dtd syntax for attributes
                }
                finally {
                    try {
                        reader.close();
                    }
                    catch (IOException e) {
                        // Ignore
                    }
                }
            }
            catch (FileNotFoundException e) {
                // Ignore, just won't have descriptions or dtd syntax for attributes
            }
        }

        // Building starts at the gep root with no parent, using a ParserContext made by
        // createGepContext.
        ParserContext context = ParserContext.createGepContext(new File("file.tmp"));
        addElement(null, "gep", Gep.factory, context);            
    }
    
    /*
     * This is the recursive routine to build the tree
     */
    void addElement(Element parent, String tagName, IXmlDocumentElementFactory factory, ParserContext context) {
        // Controls and elements are kept in separate maps, and a control tag is not itself linked
        // to its parent.
        boolean isControl = (factory instanceof AbstractControl.Factory);
        
        TreeMap<String, Element> fullSet = isControl ? controls : elements;        
        Element current = fullSet.get(tagName);
        // delegate is the element already created for this same factory object, if any.
        Element delegate = factories.get(factory);
        if (current == null) {
            // A new tag served by a known factory is recorded only as an alias of the existing
            // element. It gets no page, no links and no scraping of its own.
            if (delegate != null) {
                delegate.addAkaName(tagName);
                return;
            }
            current = new Element(tagName, isControl);
            fullSet.put(tagName, current);            
            factories.put(factory, current);
        }        
        else {
            // Reaching here means the tag already exists. A new factory for it is reported and
            // mapped to the existing element. Setting delegate to current skips re-scraping
            // attributes and re-walking children, which also ends the recursion when the tree
            // refers back to an earlier tag.
            if (delegate == null) {
                System.out.println("Duplicate Factories found for: " + tagName);
                factories.put(factory, current);
            }
            delegate = current;
        }
                
        if (parent != null && !isControl) {
            current.addParent(parent);
            parent.addChild(current);
        }
        
        // This causes the attributes to be registered in this set added under current.        
        if ((delegate == null)) {
            SchemaAttributeMap attributes = new SchemaAttributeMap(current, tagName);
            try {
                factory.createXmlDocumentElement(tagName, attributes, context);
            }
            catch (XMLParseException ex) {
                // This is thrown by validators which we ignore.
            }
            
            if (factory instanceof Control.Factory) {
                Control.Factory parallelFactory = (Control.Factory) factory;
                // This local map of child tag to factory shadows the field of the same name. Each
                // entry recurses with current as parent.
                HashMap<String, IXmlDocumentElementFactory> factories = parallelFactory.getFactories();
                for (String id: factories.keySet()) {
                    IXmlDocumentElementFactory childfactory = factories.get(id);
                    addElement(current, id, childfactory, context);
                }
            }
            else if (factory instanceof AbstractXmlCollection.Factory) {
                AbstractXmlCollection.Factory parallelFactory = (AbstractXmlCollection.Factory) factory;
                HashMap<String, IXmlDocumentElementFactory> factories = parallelFactory.getFactories();
                for (String id: factories.keySet()) {
                    IXmlDocumentElementFactory childfactory = factories.get(id);
                    addElement(current, id, childfactory, context);
                }
            }
        }
    }
    
    /*
     * Collection part of the tree is built, write out the html files for each element/control.
     * Create an index.html as well.
     */
    private void writeSchema(File destdir) throws IOException {
        // Write Elements
        writeElements(destdir, elements);

        // Write Controls
        writeElements(destdir, controls);

        // Write out the index file for html
        Writer indexbuffer = new OutputStreamWriter(new FileOutputStream(new File(destdir, "index.html")), "UTF-8");
        // The index lists only the elements map. Control pages link to each other through their
        // own left-hand index.
        indexbuffer.write(toHtmlIndex("Elements", elements));
        indexbuffer.flush();
        indexbuffer.close();           
    }
    
    private void writeElements(File destdir, TreeMap<String, Element> elementset) throws IOException {
        for (String tag : elementset.keySet()) {
            Element element = elementset.get(tag);
            // Each page is named after its tag plus .htm, which is the name addElementReferences
            // links to. FileOutputStream overwrites existing files.
            Writer fwrite = new OutputStreamWriter(new FileOutputStream(new File(destdir, tag + ".htm")), "UTF-8");
            fwrite.write(element.toHtmlPage());
            fwrite.flush();
            fwrite.close();
        }        
    }
    
    /*
     * Create the style element for the page
     */
    private static void appendCCSStyle(StringBuilder buffer) {
        buffer.append("<style>\n");
        buffer.append("h1 {color:#2952a7; margin-top:0;}\n");
        buffer.append("h2 {color:#2952a7;}\n");
        buffer.append("i {color:#a36300;}");
        buffer.append("table { padding:4pt;  width:100%; margin-top=4pt;}\n");
        buffer.append("td { vertical-align:top; padding: 10px;}\n");
        buffer.append("td.ex { width:100%; vertical-align:top; border-left: 2px solid blue; pading: 10px; }\n");
        buffer.append(".indented {\tpadding-left:25px; padding-right:25px; }\n");
        buffer.append(".box { background-color:#edf1f3; border-style:solid; border-width:1px; border-color:#9aaab4; padding:5pt; text-align:left; margin-left:25px; margin-right:25px;}\n");
        buffer.append("</style>\n");
    }

    /*
     * Create the html header element for the page
     */    
    private static void appendHtmlHeader(StringBuilder buffer, String title) {
        buffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n");
        buffer.append("\t\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n");
        buffer.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">\n");
        buffer.append("<head>\n");
        buffer.append("<title>");
        buffer.append(title);
        buffer.append("</title>\n");        
        buffer.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></meta>\n");  
        appendCCSStyle(buffer);
        buffer.append("</head>\n");        
    }
    
    private static void appendHtmlFooter(StringBuilder buffer) {
        buffer.append("</html>\n");        
    }
    
    /*
     * Create the Html index formated code
     */
    private static void appendIndex(StringBuilder buffer, String title, TreeMap<String, Element> elementset) {

        buffer.append("<h1>");
        buffer.append(title);
        buffer.append("</h1>\n");
        // Entries come from the map's values, so they are ordered by tag.
        addElementReferences(buffer, elementset.values(), false);        
    }
    
    /*
     * Construct the Html index formated code
     */
    private static String toHtmlIndex(String title, TreeMap<String, Element> elementset) {
        StringBuilder builder = new StringBuilder();        
        appendHtmlHeader(builder, "Index");       
        builder.append("<body>\n");
        appendIndex(builder, title, elementset);
        builder.append("</body>\n");
        appendHtmlFooter(builder);
        return builder.toString();
    }
    
    /*
     * This is used by the html page creation
     */
    private static void addElementReferences(StringBuilder buffer, Collection<Element> elementset, boolean indent) {
        // Links point to the raw tag's page, while the link text shows getTagName, which may be a
        // range. An empty collection yields a single None. entry.
        if (elementset.size() != 0) {
            for (Element child:elementset) {
                buffer.append("    <div");
                if (indent) {
                    buffer.append(" class=\"indented\"");
                }
                buffer.append("><a href=\"");
                buffer.append(child.tag);
                buffer.append(".htm\">");
                buffer.append(child.getTagName());
                buffer.append("</a></div>\n");                        
            }
        }
        else {
            buffer.append("    <div");
            if (indent) {
                buffer.append(" class=\"indented\"");
            }
            buffer.append(">None.</div>\n");            
        }

    }
    /*
     * An attribute name together with its validator
     */
    private static class Attribute implements Comparable<Attribute>
    {
        private String name;
        private AttributeMap.IValidator validator;
        
        public Attribute(String name, AttributeMap.IValidator validator) {
            this.name = name;
            this.validator = validator;
        }
        
        public int compareTo(Attribute other) {
            // Compares names in reverse, so TreeSets of Attribute iterate from the alphabetically
            // last name to the first. Only names are compared, so two entries with the same name
            // are equal whatever their validators.
            return other.name.compareTo(this.name);
        }
        
        public String getName() {
            return name;
        }
        
        public String getType() {
            // The validator's help string, which appendAttributes compares with the type written
            // in the description.
            return validator.toHelpString();
        }
        
        /*
         * Show the name in toString for the treeset label
         */
        @Override
        public String toString() {
            return getName();
        }
    }
    
    /**
     * One documented tag, holding its recorded attributes, the required subset, parent and child
     * elements, and alias tags. It reads the outer writer's maps and description strings when
     * rendering.
     */
    private class Element implements Comparable<Element>
    {
        private String tag;
        private boolean isControl = false;
        private TreeSet<Attribute> attributes = new TreeSet<Attribute>();
        private TreeSet<Attribute> requiredAttributes = new TreeSet<Attribute>();
        private TreeSet<Element> parents = new TreeSet<Element>();
        private TreeSet<Element> children = new TreeSet<Element>();
        private TreeSet<String> akaNames = new TreeSet<String>();
        
        Element(String name, boolean isControl) {
            this.tag = name;
            this.isControl = isControl;
        }
        
        public void setRequiredAttribute(String name, AttributeMap.IValidator validator) {
        	Attribute attribute = new Attribute(name, validator);
        	requiredAttributes.add(attribute);
        }
        
        void addChild(Element child) {
            children.add(child);
        }
        
        void addParent(Element parent) {
            parents.add(parent);
        }
    
        void addAttribute(String name, AttributeMap.IValidator validator) {
            Attribute attribute = new Attribute(name, validator);
            attributes.add(attribute);
        }
        
        void removeAttribute(String name) {
            // A null validator is enough because removal matches by name only.
            Attribute attribute = new Attribute(name, null);
            attributes.remove(attribute);
        }
        
        void addAkaName(String name) {
            akaNames.add(name);
        }
        
        /**
         * Returns the text between the h2 heading for tag and the next h2, or to the end of the
         * string. For <h2>a</h2>X<h2>b</h2>Y and tag a it returns X, and an unknown tag gives the
         * empty string.
         */
        String findDescription(String tag, String descriptions) {
            String match = "<h2>" + tag + "</h2>";
            int start = descriptions.indexOf(match);
            if (start >= 0) {
                start += match.length();
                int stop = descriptions.indexOf("<h2>", start);
                if (stop < 0) {
                    return descriptions.substring(start);
                }
                else {
                    return descriptions.substring(start, stop);
                }
            }
            else {
                return "";
            }
            
        }
        
        public String getTagName() {
            // With more than one alias and a tag ending in a digit, the display name becomes a
            // range over the aliases plus the tag. For tag b0 with aliases b1 and b2 it returns
            // b0..b2. The tag is added to akaNames as a side effect, and repeated calls leave the
            // set unchanged.
            if (akaNames.size() > 1 ) {
                if (Character.isDigit(tag.charAt(tag.length()-1))) {
                    akaNames.add(tag);
                    return akaNames.first() + ".." + akaNames.last();
                }
            }
            return tag;
        }
        
        private void appendAttributes(StringBuilder buffer, String tag) {
            buffer.append("<h2>Syntax</h2>\n");
            buffer.append("<div class=\"box\"><pre>\n<code>&lt;");
            if (isControl) {
                buffer.append("control type=\"");
                buffer.append(tag);
                buffer.append("\"");
            }
            else {
                buffer.append(tag);
            }

            StringBuilder requiredNames = new StringBuilder();
            StringBuilder optionalNames = new StringBuilder();
            StringBuilder requiredDescriptions = new StringBuilder();
            StringBuilder optionalDescriptions = new StringBuilder();
            if (attributes.size() != 0) {
                requiredDescriptions.append("<dl>\n");
                Iterator<Attribute> iter = attributes.iterator(); 
                while (iter.hasNext()) {
                    Attribute iattr = iter.next();
                    // Descriptions are looked up as tag.attribute first, then as control.attribute
                    // for controls, then under the bare attribute name.
                    String htmName = tag + '.' + iattr.getName();
                    String description = findDescription(htmName, attributeDescriptions);
                    if (description.length() == 0 && isControl) {
                        description = findDescription("control." + iattr.getName(), attributeDescriptions);
                    }
                    if (description.length() == 0) {
                        description = findDescription(iattr.getName(), attributeDescriptions);
                    }
                    // contains matches by name, so required status reflects
                    // throwMissingRequiredAttributeErrMsg calls made during scraping.
                    boolean isrequired = requiredAttributes.contains(iattr);
                    StringBuilder currentDescription = isrequired ? requiredDescriptions : optionalDescriptions;
                    StringBuilder currentLabel = isrequired ? requiredNames : optionalNames;

                    currentDescription.append("    <dt>");
                    currentDescription.append(iattr);
                    currentDescription.append(":");
                    if (isrequired) {
                        currentDescription.append(" (required)");
                    }
                    currentDescription.append("</dt>\n");
                    currentDescription.append("    <dd>");
                    String supposedType = "string";
                    if (description.length() == 0) {
                        System.out.println("Missing description for attribute: " + htmName);
                    }
                    else {
                        // A description starts with its type, ended by the first period. For
                        // "boolean. Turns it on" the shown type is boolean and the text is "Turns
                        // it on". With no description at all the shown type is string.
                        int sep = description.indexOf('.');
                        if (sep > 0) {
                            supposedType = description.substring(0, sep);
                            description = description.substring(sep+1).trim();
                        }
                        else {
                            System.out.println("Missing type of attribute for: " + htmName);
                        }
                        String attributeType = iattr.getType();
                        // A difference between the validator's help string and the documented type
                        // is only printed. The documented type is what the page shows.
                        if (attributeType.compareTo(supposedType) != 0) {
                            System.out.println("Mis-match (" + htmName + "): " + attributeType + " for " + supposedType);
                        }
                    }
                    
                    currentDescription.append(description);
                    currentDescription.append("</dd>\n");

                    currentLabel.append("\n\t");
                    if (!isrequired) {
                        currentLabel.append("[");
                    }
                    currentLabel.append(iattr);
                    currentLabel.append(" = \"<i>");
                    currentLabel.append(supposedType);
                    currentLabel.append("</i>\"");
                    if (!isrequired) {
                        currentLabel.append("]");
                    }
                }
                // Required attributes come before optional ones, and optional ones are bracketed
                // in the syntax box.
                buffer.append(requiredNames);
                buffer.append(optionalNames);
            }
            else {
                requiredNames.append("&gt;\n");
                requiredDescriptions.append("<div class=\"indented\">None.</div>\n");
            }
            
            buffer.append("&gt;\n");
            buffer.append("&lt;/");
            buffer.append(isControl ? "control" : tag);
            buffer.append("&gt;\n</code></pre></div>\n");
            
            buffer.append("<h2>Attributes</h2>\n\n");
            buffer.append(requiredDescriptions.toString());
            buffer.append(optionalDescriptions.toString());
            
            // The generic control element's page also lists every control.
            if (tag.compareTo("control") == 0) {
                addElementReferences(buffer, controls.values(), true);
            }            
        }
        
        String toHtmlPage() {
            String name = getTagName();
            
            StringBuilder buffer = new StringBuilder();        
            appendHtmlHeader(buffer, name);
            
            buffer.append("<body>\n");
            buffer.append("<table><tr><td>\n");
            if (isControl) {
                appendIndex(buffer, "Controls", controls);
            }
            else {
                appendIndex(buffer, "Elements", elements);
            }
            buffer.append("</td><td class=\"ex\">\n");
            
            if (isControl) {
                buffer.append("<h1>Control: ");
            }
            else {
                buffer.append("<h1>Element: ");
            }
            buffer.append(name);
            buffer.append("</h1>\n");
    
            // Uses the display name, so a ranged name needs its own heading in the description
            // file.
            String description = findDescription(name, elementDescriptions);
            buffer.append(description);
            if (description.length() == 0) {
                System.out.println("Missing description for element: " + name);
            }

            appendAttributes(buffer, name);
            
            Element _top = this;
            // Control pages show the parent and child lists of the control element instead of
            // their own.
            if (isControl) {
                _top = elements.get("control");
            }
            
            buffer.append("<h2>Child Elements</h2>\n\n");
            addElementReferences(buffer, _top.children, true);

            buffer.append("<h2>Parent Elements</h2>\n\n");            
            addElementReferences(buffer, _top.parents, true);

            buffer.append("</td></tr></table>\n");
    
            buffer.append("</body>\n");
            appendHtmlFooter(buffer);
                    
            return buffer.toString();
        }
        
        public int compareTo(Element other) {
            // Orders the parent and child sets alphabetically by tag.
            return tag.compareTo(other.tag);
        }    
    }
    
    /*
     * The class used to hook into the attribute scraping mechanism.
     */
    private static class SchemaAttributeMap extends AttributeMap 
    {    
        private Element elem;
        
        /*
         * ======== constructor ========
         */
        SchemaAttributeMap(Element element, String tagName) {
            super(tagName);
            this.elem = element;
        }

        @Override
        protected IAttribute getNamedItem(String name) {
            // Reports every attribute as absent and the map as empty. Parsing code therefore falls
            // through to defaults and missing-attribute paths, which is where the overrides below
            // record information.
            return null;
        }

        @Override
        protected int getLength() {
            return 0;
        }

        @Override
        protected IAttribute item(int index) {
            return null;
        }
        
        @Override
        void explicitlyDisallowAttribute(String name) {
            // Attributes hidden or disallowed by a subclass are removed from any already recorded
            // on the element, so they do not appear on its page.
            super.explicitlyDisallowAttribute(name);
            elem.removeAttribute(name);
        }
        
        @Override
        void explicitlyHideAttribute(String name) {
            super.explicitlyHideAttribute(name);
            elem.removeAttribute(name);
        }

        /**
         * Swallowed so that scraping continues past validation failures.
         */
        @Override
        public void throwValidationException(String message) throws XMLParseException {
            // We are just scraping the information
        }
        
        @Override
        void throwMissingRequiredAttributeErrMsg(String name, IValidator validator) throws XMLParseException {
            // Instead of failing, marks the attribute as required on the element.
            elem.setRequiredAttribute(name, validator);
        }

        @Override
        String getNamedAttribute(String name, String[] prefixes, boolean keep,
                String defaultValue, IValidator validator) {
            // Only attributes read with keep set are documented. For URI validators, every listed
            // possible value except value: is also collected into the static uriLiteralTypes set.
            if (keep) {
                elem.addAttribute(name, validator);
                if (validator instanceof UriValidator.AbstractUriValidator) {
                    UriValidator.AbstractUriValidator uriVal = (UriValidator.AbstractUriValidator) validator;
                    ArrayList<String> uriPossibles = uriVal.getListofPossibleValues();
                    for (String p: uriPossibles) {
                        if (p.compareTo("value:") != 0) {
                            uriLiteralTypes.add(p);
                        }
                    }
                }
            }
            return super.getNamedAttribute(name, prefixes, keep, defaultValue, validator);
        }        
    }
    
    /**
     * Both start empty and are replaced by the constructor when the description file contains the
     * matching headings.
     */
    private String elementDescriptions = new String();
    private String attributeDescriptions = new String();

    private static final String DescriptionFile = "docs/graphicalParserDescriptions.html";
    TreeMap<String, Element> elements = new TreeMap<String, Element>();
    TreeMap<String, Element> controls = new TreeMap<String, Element>();
    /**
     * Keyed by factory object, so one factory registered under several tags maps to a single
     * element.
     */
    HashMap<IXmlDocumentElementFactory, Element> factories = new HashMap<IXmlDocumentElementFactory, Element>();
    
    /**
     * Static, so it is shared by all writers and accumulates across every scrape.
     */
    static TreeSet<String> uriLiteralTypes = new TreeSet<String>();
}
