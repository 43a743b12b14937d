package com.ti.ccstudio.grace.internal.data;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.internal.parser.GepDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.IXmlDocument;
import com.ti.ccstudio.grace.ui.data.IPageData;

import java.io.File;

/**
 * This page data parser class manages pages for a corresponding IXmlDocument generated from XML input.
 *
 * Page data can only be loaded via a file path.
 * Page data can optionally be stashed inside a wrapper cache
 */
public class PageDataParser implements IPageList
{
    // e.g. magic text to disambiguate page names from titles, etc.
    static final String hyphenSeparator = " - "; //$NON-NLS-1$

    private long timestamp;
    private File xmlInputFilename;
    private IXmlDocument document;
    private PageDataCache cachedPageData;
    private String name;
    private String title;
    private String subtitle;

    /**
     * Constructs a new PageDataParser that is UNLOADED.
     * @param cachedPageData - an optional wrapper factory
     * @param checkOutTimeStamp - the expected time stamp of the file or 0 in anticipation of lazy page loading
     */
    public PageDataParser(PageDataCache cachedPageData, long checkOutTimeStamp) {
        this.cachedPageData = cachedPageData;
        initialize(checkOutTimeStamp);
    }

    /**
     * Sets the timestamp.
     */
    private void initialize (long checkOutTimeStamp)
    {
        timestamp = checkOutTimeStamp;
    }

    /**
     * Returns the last read time stamp of the actual PageList.
     * @return the last read time stamp, or 0 if the PageList is unloaded
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Will attempt to read in the file.
     * @param newXmlInputFilename - the file to open
     */
    @SuppressWarnings("deprecation")
    void loadPages(File newXmlInputFilename, IFileLocator locator)
    {
        xmlInputFilename = newXmlInputFilename;
        document = GepDocumentFactory.openXmlDocument(xmlInputFilename, locator, null, false);

        if (document != null &&
            document instanceof IPageList)
        {
        	IPageList pageList = (IPageList) document;

            name = pageList.getName();
            title = pageList.getTitle();
            subtitle = pageList.getSubtitle();

            // If a file doesn't have a header, but does have pages, we want
            // to transform the page tags into parent headers
            if ((name == null || name.length() == 0) &&
            	pageList.getPageCount() > 0)
            {
                // Convert NAME, TITLE, and SUBTITLE from AA - BBB
                // to AA for the header, and BBB for each page
                name     = convertString(pageList.getPage(0).getName()    );
                title    = convertString(pageList.getPage(0).getTitle()   );
                subtitle = convertString(pageList.getPage(0).getSubtitle());

                int count = pageList.getPageCount(); // Pages must also be renamed
                while(count-- > 0)
                {
                    IPageData pd = pageList.getPage(count);

                    pd.setName(trimString(pd.getName()));
                    pd.setTitle(trimString(pd.getTitle()));
                    pd.setSubtitle(trimString(pd.getSubtitle()));
                }
            }
        }
    }

    private static String convertString(String in_string)
    {
        if (in_string!= null)
        {
        	int off = in_string.lastIndexOf(hyphenSeparator);

        	if (off > 0)
        	{
        	    in_string = in_string.substring(0, off);
        	}
        }
        return in_string;
    }

    private static String trimString(String inString)
    {
        if (inString != null)
        {
        	int off = inString.lastIndexOf(hyphenSeparator);

        	if (off > 0)
        	{
        	    inString = inString.substring(off+hyphenSeparator.length(), inString.length());
        	}
        }
        return inString;
    }

    /**
     * @see IPageList#getName()
     */
    @Override
    public String getName()
    {
        if (name == null && document instanceof IPageData) {
            name = ((IPageData) document).getName();
        }
        return name == null ? "" : name; //$NON-NLS-1$
    }

    /**
     * @see IPageList#getTitle()
     */
    @Override
    public String getTitle()
    {
        if (title == null && document instanceof IPageData) {
            title = ((IPageData) document).getTitle();
        }
        return title == null ? "" : title; //$NON-NLS-1$
    }

    /**
     * @see IPageList#getSubtitle()
     */
    @Override
    public String getSubtitle()
    {
        if (subtitle == null && document instanceof IPageData) {
            subtitle = ((IPageData) document).getSubtitle();
        }
        return subtitle == null ? "" : subtitle; //$NON-NLS-1$
    }

    /**
     * @see IPageList#getPageCount()
     */
    @Override
    public int getPageCount()
    {
        int pageCount = 0;
        if (document != null) {
            if (document instanceof IPageList) {
                pageCount = ((IPageList) document).getPageCount();
            }
            else if (document instanceof IPageData) {
                pageCount = 1;
            }
        }
        return pageCount;
    }

    /**
     * @see IPageList#getPage(int)
     */
    @Override
    public IPageData getPage(int pageIndex)
    {
        IPageData page = null;
        if (document != null) {
            if (document instanceof IPageList) {
                page = ((IPageList) document).getPage(pageIndex);
            }
            else if (document instanceof IPageData && pageIndex == 0) {
                page = (IPageData) document;
            }
        }
        return page;
    }

    /**
     * @see IPageList#getFlyoutPage()
     */
    @Override
    public IPageData getFlyoutPage()
    {
    	IPageData pageData = null;
        if (document != null && document instanceof IPageList) {
        	IPageList pageDataList = (IPageList) document;
            pageData = pageDataList.getFlyoutPage();
        }
        return pageData;
    }

    /**
     * Returns if the cached PageList is considered stale.
     * Stale conditions includes when the cached time stamp does not match the file's time stamp and/or the file does not exist.
     * @return true if the PageList is considered stale
     */
    public boolean isStale()
    {
        if (xmlInputFilename != null)
        {
            long lastModified = xmlInputFilename.lastModified();
            if (lastModified != 0 && timestamp == lastModified)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the PageList's stale state
     */
    public void setStale()
    {
        timestamp = 0;
    }

    /**
     * Returns the current cached file name.
     * @return The file name or null if the PageCache hasn't been initialized.
     */
    public File getFilename()
    {
        return xmlInputFilename;
    }

    /**
     * Returns the factory that created this PageCache.
     * @return the factory or null if the PageCache was created without one
     */
    public PageDataCache getFactory()
    {
        return cachedPageData;
    }
}
