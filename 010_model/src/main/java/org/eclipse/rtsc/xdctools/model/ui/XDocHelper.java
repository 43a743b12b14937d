package org.eclipse.rtsc.xdctools.model.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import xdc.services.spec.Node;
import xdc.services.spec.XDoc;

/**
 * The documentation summary of a spec node, as text or as restricted markup (form text). XDoc
 * tags (<code>&lt;tt&gt;</code> ...) are replaced as registered; other tags are dropped.
 */
public class XDocHelper {

    private final Map<String, String> replacements = new LinkedHashMap<String, String>();

    /** Replaces a tag of the documentation by the replacement. */
    public void register(String tag, String replacement) {
        replacements.put(tag, replacement);
    }

    private static String summary(Node node) {
        XDoc doc = node == null ? null : node.makeXDoc();
        return doc == null || doc.getSummary() == null ? "" : doc.getSummary();
    }

    /** The summary as plain text: registered tags replaced, other tags dropped. */
    public String getText(Node node) {
        String s = summary(node);
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            s = s.replace(e.getKey(), e.getValue());
        }
        return s.replaceAll("<[^>]*>", "");
    }

    /** The summary as markup: text escaped, registered tags replaced, other tags dropped. */
    public String getXml(Node node) {
        String s = summary(node);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            String tag = null;
            for (String t : replacements.keySet()) {
                if (s.startsWith(t, i)) {
                    tag = t;
                    break;
                }
            }
            if (tag != null) {
                sb.append(replacements.get(tag));
                i += tag.length();
            } else if (s.charAt(i) == '<' && s.indexOf('>', i) > 0) {
                i = s.indexOf('>', i) + 1;
            } else {
                char c = s.charAt(i++);
                sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
            }
        }
        return sb.toString();
    }
}
