// Stand-in for the common core plug-in (com.ti.common.core): whether a file name belongs to a content type. In a
// running platform the content type registry answers; outside it, the content types declared in the plugin.xml files
// on the class path (file-extensions, file-names) do.
package com.ti.common.core;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonCorePlugin {

    public static boolean isFileOfContentType(String fileName, String contentTypeId) {
        if (Platform.isRunning()) {
            IContentType type = Platform.getContentTypeManager().getContentType(contentTypeId);
            return type != null && type.isAssociatedWith(fileName);
        }
        try {
            Enumeration<URL> plugins = CommonCorePlugin.class.getClassLoader().getResources("plugin.xml");
            while (plugins.hasMoreElements()) {
                try (InputStream in = plugins.nextElement().openStream()) {
                    NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("content-type");
                    for (int i = 0; i < types.getLength(); i++) {
                        Element type = (Element) types.item(i);
                        if (type.getAttribute("id").equals(contentTypeId)) {
                            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                            return Arrays.asList(type.getAttribute("file-extensions").split("\\s*,\\s*")).contains(extension)
                                || Arrays.asList(type.getAttribute("file-names").split("\\s*,\\s*")).contains(fileName);
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
