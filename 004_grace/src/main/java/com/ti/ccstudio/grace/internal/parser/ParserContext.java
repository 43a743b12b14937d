package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.AbstractFileLocator;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.data.RelativeToFileLocator;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.IUriString;

import java.io.File;

/**
 * Abstract base class for parser context classes
 * Parser context classes provide an interface for classes that translate data types to persistance format files.
 */
public abstract class ParserContext
    extends AbstractFileLocator
{
    /**
     * The Enumeration for all FileTypes when parsing.
     */
    enum FileType
    {
        /** the context comes from displaying the files in the graphics editor */
        GEP,

        /** the context comes from displaying an .xml files */
        XML,

        /** the context comes from converting to an html file */
        HTML,

        /** the context comes from parsing a Visio XML file */
        VDX,

        /** file type for form that is currently being serialized */
        FORM
    };

    /** The absolute file that the document is being parsed. */
    private File filename;

    /** The latest file version number. */
    public static final int latestVersionNumber = 1;

    /** This keeps track of logical file uris. */
    private IFileLocator fileLocator = null;

    /** The version of the data in the file being read in.
     * This is the numeric file version. */
    private int version = 1;

    // the type of file this context is used for
    private FileType fileType;

    // keeps track of the absolute or relative layout
    private boolean absoluteLayout = true;

    private boolean isHtmlConverter;

    /**
     * Creates a context for the given file type and file.
     */
    ParserContext(FileType type, File file)
    {
        this.fileType = type;
        this.filename = file;
    }

    public boolean isGepFile()
    {
        if (this.fileType == FileType.GEP)
        {
            return true;
        }
        return false;
    }

    public boolean isXmlFile()
    {
        if (this.fileType == FileType.XML)
        {
            return true;
        }
        return false;
    }

    public boolean isHtmlFile()
    {
        if (this.fileType == FileType.HTML)
        {
            return true;
        }
        return false;
    }

    /**
     * @return true if parsing a Visio XML file
     */
    public boolean isVisioFile() { return (this.fileType == FileType.VDX); }

    /**
     * Determines if the resultant of the conversion will be a form
     * @return true if the context type is of type form
     */
    public boolean isFormString()
    {
        if (this.fileType == FileType.FORM)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the file type
     * @param type the type to be set
     */
    void setFileType(FileType type)
    {
        this.fileType = type;
    }

    /**
     * Creates a Graphics (GEP) context
     * @param filename - a file
     * @return a graphics parser context
     */
    public static ParserContext createGepContext(File filename)
    {
        return new XmlParserContext(FileType.GEP, filename);
    }

    /**
     * Creates an XML context
     * @param filename - a file
     * @return an xml parser context
     */
    public static ParserContext createXmlContext(File filename)
    {
        return new XmlParserContext(FileType.XML, filename);
    }

    /**
     * Creates an HTML context
     * @param filename - a file
     * @return an html parser context
     */
    public static ParserContext createHtmlContext(File filename)
    {
        return new HtmlParserContext(FileType.HTML, filename);
    }

    /**
     * Creates a Visio parser context
     * @param filename - a file
     * @return a Visio parser context
     */
    public static ParserContext createVisioContext(File filename)
    {
        return new VisioParserContext(filename);
    }

    /**
     * Creates a Form context
     * @param filename - a form file
     * @return a form parser context
     */
    public static ParserContext createFormContext(File filename)
    {
        return new XmlParserContext(FileType.FORM, filename);
    }

    /**
     * Gets the file name
     * @return the file name
     */
    public File getFilename()
    {
        return this.filename;
    }

    /**
     * Sets the filename
     * @param file the file to set
     */
    public void setFilename(File file)
    {
        this.filename = file;
    }

    /**
     * @see com.ti.ccstudio.grace.data.IFileLocator#getAbsolutePath(java.io.File)
     */
    public File getAbsolutePath(File relativePath)
    {
        if (this.fileLocator != null)
        {
            return this.fileLocator.getAbsolutePath(relativePath);
        }
        if (this.filename != null)
        {
            return RelativeToFileLocator.getAbsoluteFile(relativePath, this.filename);
        }
        return relativePath.getAbsoluteFile();
    }

    /**
     * Sets the file locator for the context
     * @param locator
     */
    public void setFileLocator(IFileLocator locator)
    {
        this.fileLocator = locator;
    }

    /**
     * Sets the version number for the context
     * @param versionNumber
     */
    public void setVersionNumber(int versionNumber)
    {
        this.version = versionNumber;
    }

    /**
     * Gets the version number
     * @return the version number
     */
    public int getVersionNumber()
    {
        return this.version;
    }

    /**
     * Formats an attribute name and value for the output file.
     * @param attributeName
     * @param value
     * @return the attribute string
     */
    public abstract String toAttributeString(String attributeName, Object value);

    /**
     * Sets the widget ID to the given attribute value
     * @param value the widget id
     * @param isIdeIdFound whether an IDE id was found
     */
    public abstract void setWidgetId(String value, boolean isIdeIdFound);

    /**
     * Sets the absolute layout
     * @param absoluteLayout true if a layout is absolute
     */
    void setAbsoluteLayout(boolean absoluteLayout)
    {
        this.absoluteLayout = absoluteLayout;
    }

    /**
     * @return true if the layout is absolute
     */
    boolean isAbsoluteLayout()
    {
        return this.absoluteLayout;
    }

    /**
     * Pushes the 'this' pointer context on to the stack; the default does nothing
     * @param target
     * @return a token for popThisPointerContext
     */
    Object pushThisPointerContext(IUriString target)
    {
        return null;
    }

    /**
     * Pops the context off the stack; the default does nothing
     * @param token the object to retrieve the old element from
     */
    void popThisPointerContext(Object token)
    {
        
    }

    /**
     * registers a binding on the context; the default does nothing
     * @param id
     * @param binding
     */
    void registerWidgetBinding(String id, IUriEnumeration binding)
    {
        
    }

    /**
     * marks this context to identify if a conversion is actually parsing a 
     * graphics file for conversion to HTML5 or if a conversion is taking place
     * for a proper scriptable UI widget.
     * 
     * @param state
     */
    public void setHtmlConverter(boolean state) {
        this.isHtmlConverter = state;
    }

    /**
     * flags if this context is actually designated for HTML converter, instead
     * of displaying an XML file in the graphics editor as a graphics page.
     * @return true for the HTML converter
     */
    public boolean isHtmlConverter()
    {
        return this.isHtmlConverter;
    }

    /**
     * Returns the number of warnings; the default has none.
     */
     public int getWarningCount()
     {
         return 0;
     }

}
