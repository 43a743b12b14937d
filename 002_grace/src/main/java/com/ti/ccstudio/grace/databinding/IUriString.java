/*
 * URI element whose bind produces a string binding.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriString extends IUriElement<IModelString> {
}
