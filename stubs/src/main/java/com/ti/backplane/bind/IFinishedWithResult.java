// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): completion of an action.
package com.ti.backplane.bind;

public interface IFinishedWithResult {
    void done(IStatus status, Object result);
}
