package com.ti.ccstudio.grace.internal.data;

import com.ti.ccstudio.grace.ui.data.IPageData;

/**
 * A document of several pages, with a name, title and subtitle.
 */
public interface IPageList {

	String getName();

	String getTitle();

	String getSubtitle();

	int getPageCount();

	IPageData getPage(int index);

	/** @return the flyout page, or null */
	IPageData getFlyoutPage();
}
