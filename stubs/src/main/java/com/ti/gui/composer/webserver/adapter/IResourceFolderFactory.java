// Stand-in for the GUI composer web server adapter (com.ti.gui.composer.webserver.adapter): serves a folder under
// a name.
package com.ti.gui.composer.webserver.adapter;

public interface IResourceFolderFactory {
    IHandle createResourceFolder(String location, String name);
}
