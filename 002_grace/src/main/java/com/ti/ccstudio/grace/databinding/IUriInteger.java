/*
 * URI element whose bind produces an integer binding.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriInteger extends IUriElement<IModelInteger> {
}
