// Stand-in for the GUI backplane's binding framework (com.ti.backplane.bind): the backplane of one page.
package com.ti.backplane.bind;

public interface IBackplane {
    String getURL();

    IRealm getRealm();
}
