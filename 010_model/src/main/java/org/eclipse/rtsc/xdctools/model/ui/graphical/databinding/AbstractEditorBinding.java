package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A binding an editor page offers to the scripts of its own HTML pages, as "$editor.&lt;key&gt;". It is registered
 * under the page's registry id (the part of the URL that names the editor's pages) and found through the URL of the
 * page that asks for it.
 */
public abstract class AbstractEditorBinding extends AbstractBindValue implements IDisposable {

    public static final BindingRegistry registry = new BindingRegistry();

    private final String registryId;
    private final String key;

    protected AbstractEditorBinding(String registryId, String key) {
        super(null);
        this.registryId = registryId;
        this.key = key;
        registry.add(this);
    }

    public void dispose() {
        registry.remove(this);
    }

    /** Editor bindings by registry id and key. */
    public static class BindingRegistry {
        private final List<AbstractEditorBinding> bindings = new ArrayList<AbstractEditorBinding>();

        synchronized void add(AbstractEditorBinding binding) {
            bindings.add(binding);
        }

        synchronized void remove(AbstractEditorBinding binding) {
            bindings.remove(binding);
        }

        /** The binding with the key whose registry id is a path segment sequence of the URL, or null. */
        public synchronized IBind getBinding(String url, String key) {
            for (int i = bindings.size(); i-- > 0;) {
                AbstractEditorBinding b = bindings.get(i);
                if (b.key.equals(key) && containsSegments(url, b.registryId)) {
                    return b;
                }
            }
            return null;
        }

        /** Whether "/" + id occurs in the URL and ends at a segment boundary. */
        private static boolean containsSegments(String url, String id) {
            String s = "/" + id;
            for (int at = url.indexOf(s); at >= 0; at = url.indexOf(s, at + 1)) {
                int end = at + s.length();
                if (s.endsWith("/") || end == url.length() || "/?#".indexOf(url.charAt(end)) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
