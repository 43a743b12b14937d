// Stand-in for the GUI composer web server adapter (com.ti.gui.composer.webserver.adapter): maps a requested path
// to "<resource folder name>/<path in the folder>", or null when the request is not its own.
package com.ti.gui.composer.webserver.adapter;

public interface IResourceMapperServlet {
    String mapResource(String uri, IResourceFolderFactory factory);
}
