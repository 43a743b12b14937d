package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.UriParseException;

/**
 * Parses the expressions built with one operator.
 */
interface IOperatorFactory<T extends IBind, V extends IUriElement<T>> {

	/**
	 * @param text the expression
	 * @param isReadOnly whether the expression is only read
	 * @param root the factory that parses the operands
	 * @param startIndex the precedence level of this operator in {@code root}
	 * @return the parsed expression, or null if the operator does not occur in it
	 */
	V parse(String text, boolean isReadOnly, AbstractUriBinding.Factory<T, V> root, int startIndex)
			throws UriParseException;

	/** @return the operator's text, e.g. "+" */
	String getOperator();
}
