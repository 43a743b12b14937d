/*
 * URI element whose bind produces an enumeration binding.
 */
package com.ti.ccstudio.grace.databinding;

public interface IUriEnumeration extends IUriElement<IModelEnumeration> {
}
