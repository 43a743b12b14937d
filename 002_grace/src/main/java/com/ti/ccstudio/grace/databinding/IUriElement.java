package com.ti.ccstudio.grace.databinding;

/// <summary>
/// An element of the Grace uri scheme that can be bound to a model value
/// </summary>
public interface IUriElement<T extends IBind> {
	T bind(IBindingContext uriParsingVisitor);
	String toOperandText();
	String getGuid();
}
