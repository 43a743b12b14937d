// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): the status of a binding or action.
package com.ti.backplane.bind;

public interface IStatus {
    String getMessage();

    boolean isError();
}
