// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): a binding served under a key.
package com.ti.backplane.bind;

public interface IBind {
    IStatus getStatus();
}
