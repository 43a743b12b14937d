/*
 * Parses a path, or an expression with a log base, into a T, failing with UriParseException.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriBindingFactory<T> {
	T parseUri(String path, boolean matchRequired) throws UriParseException;
	T parseExpression(String uri, boolean matchRequired, int logBase) throws UriParseException;
}
