/*
 * URI element whose bind produces a float binding.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriFloat extends IUriElement<IModelFloat> {
}
