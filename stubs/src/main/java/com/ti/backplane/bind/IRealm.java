// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): the thread bindings notify on.
package com.ti.backplane.bind;

public interface IRealm {
    void asyncExec(Runnable runnable);
}
