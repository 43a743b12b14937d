// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): completion of a write.
package com.ti.backplane.bind;

public interface IFinished {
    void done(IStatus status);
}
