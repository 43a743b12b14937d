/*
 * URI element whose bind produces a boolean binding.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriBoolean extends IUriElement<IModelBoolean> {
}
