// Stand-in for the GUI composer web server adapter (com.ti.gui.composer.webserver.adapter): result of a request.
package com.ti.gui.composer.webserver.adapter;

public interface IRequestMonitor {
    void done(Object result);

    void failed(String message);
}
