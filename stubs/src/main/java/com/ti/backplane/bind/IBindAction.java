// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): a binding that runs an action.
package com.ti.backplane.bind;

public interface IBindAction {
    void run(Object parameter, IFinishedWithResult callback);
}
