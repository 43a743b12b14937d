// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): released with its backplane.
package com.ti.backplane.bind;

public interface IDisposable {
    void dispose();
}
