// Stand-in for the GUI composer web server adapter (com.ti.gui.composer.webserver.adapter): a registration.
package com.ti.gui.composer.webserver.adapter;

public interface IHandle {
    String getURI();

    void dispose();
}
