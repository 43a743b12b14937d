// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): a binding that has sub-bindings.
package com.ti.backplane.bind;

public interface IBindProvider {
    IBind getBinding(String key);
}
