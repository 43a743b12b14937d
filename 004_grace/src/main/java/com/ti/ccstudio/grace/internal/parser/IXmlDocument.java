package com.ti.ccstudio.grace.internal.parser;

/**
 * A parsed document: the root element of a page description or an error page.
 */
public interface IXmlDocument {
}
