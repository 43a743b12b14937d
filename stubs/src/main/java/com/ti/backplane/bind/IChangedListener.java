// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): told when a value or status changes.
package com.ti.backplane.bind;

public interface IChangedListener {
    void onChanged(IBind bind);
}
