// Stand-in for the XDC project properties of the xdctools UI plug-in (org.eclipse.rtsc.xdctools.ui.properties).
// Reads the project's settings file .settings/org.eclipse.rtsc.xdctools.prefs (java.util.Properties):
//   xdcPath=repo1;repo2 (entries relative to the project folder allowed), xdcRoot=, productXdcroot=,
//   platform=, target=, productView.<pluginName>=<module>, productRepository.<pluginName>=<repository folder of the
//   plug-in's product>, java.<name>=<value> (properties for the config server). The package path ends with the
//   project's temporary configuration folder <project>/.config.
package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class RTSCProjectProperties {

    public static final String SETTINGS = ".settings/org.eclipse.rtsc.xdctools.prefs";

    private final File projectDir;
    private String platform, target, xdcPath, xdcRoot, productXdcroot;
    private final HashMap<String, String> javaProperties = new HashMap<String, String>();
    private final HashMap<String, String> pluginName2Module = new HashMap<String, String>();
    private final HashMap<String, String> repository2PluginName = new HashMap<String, String>();
    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

    /** @param projectDir the project's folder (null: no project, all values unset) */
    public RTSCProjectProperties(File projectDir) {
        this.projectDir = projectDir;
        initializeXDCProperties();
    }

    /** Reads the settings file again; fires "xdcPath" and "xdcRoot" when they changed. */
    public void initializeXDCProperties() {
        Properties p = new Properties();
        File f = projectDir == null ? null : new File(projectDir, SETTINGS);
        if (f != null && f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        String oldPath = xdcPath, oldRoot = xdcRoot;
        platform = p.getProperty("platform");
        target = p.getProperty("target");
        xdcRoot = path(p.getProperty("xdcRoot"));
        productXdcroot = path(p.getProperty("productXdcroot"));
        StringBuilder sb = new StringBuilder();
        for (String e : p.getProperty("xdcPath", "").split(";")) {
            if (e.trim().length() > 0) {
                sb.append(sb.length() > 0 ? ";" : "").append(path(e.trim()));
            }
        }
        if (projectDir != null) {
            // the temporary configuration folder, where the executable packages of the project's scripts are made
            sb.append(sb.length() > 0 ? ";" : "").append(new File(projectDir, ".config").getAbsolutePath());
        }
        xdcPath = sb.toString();
        javaProperties.clear();
        pluginName2Module.clear();
        repository2PluginName.clear();
        for (String k : p.stringPropertyNames()) {
            if (k.startsWith("java.")) {
                javaProperties.put(k.substring(5), p.getProperty(k));
            } else if (k.startsWith("productView.")) {
                pluginName2Module.put(k.substring(12), p.getProperty(k));
            } else if (k.startsWith("productRepository.")) {
                try {
                    repository2PluginName.put(new File(path(p.getProperty(k))).getCanonicalPath(), k.substring(18));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (oldPath != null && !Objects.equals(oldPath, xdcPath)) {
            fire("xdcPath", oldPath, xdcPath);
        }
        if (oldPath != null && !Objects.equals(oldRoot, xdcRoot)) {
            fire("xdcRoot", oldRoot, xdcRoot);
        }
    }

    private String path(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        File f = new File(s);
        return (f.isAbsolute() || projectDir == null ? f : new File(projectDir, s)).getAbsolutePath();
    }

    private void fire(String name, Object oldValue, Object newValue) {
        PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (IPropertyChangeListener l : listeners) {
            l.propertyChange(ev);
        }
    }

    public String getPlatform() { return platform; }

    public String getTarget() { return target; }

    /** Repositories separated by ';' ("" when none). */
    public String getXdcPath() { return xdcPath; }

    public String getXdcRoot() { return xdcRoot; }

    public String getProductXdcroot() { return productXdcroot; }

    public HashMap<String, String> getJavaProperties() { return javaProperties; }

    public Map<String, String> getPluginName2ProductViewModuleMap() { return pluginName2Module; }

    public Map<String, String> getRepository2PluginNameMap() { return repository2PluginName; }

    /** Records the repository of a product view module under the module's plug-in name. */
    public void addProductViewRepository(String module, String repository) {
        for (Map.Entry<String, String> e : pluginName2Module.entrySet()) {
            if (e.getValue().equals(module)) {
                repository2PluginName.put(repository, e.getKey());
            }
        }
    }

    public void addPropertyChangeListener(IPropertyChangeListener l) { listeners.add(l); }

    public void removePropertyChangeListener(IPropertyChangeListener l) { listeners.remove(l); }
}
