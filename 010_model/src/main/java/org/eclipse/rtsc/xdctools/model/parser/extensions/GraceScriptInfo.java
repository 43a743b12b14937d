/*
 * Derives at most one script info for a model object from two custom properties keyed by its
 * formatted property name: whether its value is persistent, and whether it is mapped to a property
 * of another object that the manager can look up. getAllScriptInfos computes the result once per
 * model object and caches it, empty results included. refresh clears the cache so that the next
 * call reads the properties and the manager again.
 */
package org.eclipse.rtsc.xdctools.model.parser.extensions;

import java.util.HashMap;
import java.util.Properties;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfo;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfoProvider;
import org.eclipse.rtsc.xdctools.model.parser.ScriptInfoManager;

/**
 * Script info that the graphical pages of a package declare in the package's custom properties
 * (the same properties that hold "Mod.prop.radix"): "Mod.prop.persistent=false" keeps a value
 * out of the script, and "Mod.prop.mapped=other.Mod.prop2" says that the value is shown and kept
 * as property prop2 of the object other.Mod, which must exist in the model.
 */
public class GraceScriptInfo implements IScriptInfoProvider {

    private final ScriptInfoManager manager;
    private final HashMap<ModelObject, IScriptInfo[]> cache = new HashMap<ModelObject, IScriptInfo[]>();

    public GraceScriptInfo(ScriptInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public IScriptInfo[] getAllScriptInfos(IModelNode node) {
        if (!(node instanceof ModelObject)) {
            return new IScriptInfo[0];
        }
        ModelObject mo = (ModelObject) node;
        IScriptInfo[] infos = cache.get(mo);
        if (infos == null) {
            infos = compute(mo);
            cache.put(mo, infos);
        }
        return infos;
    }

    private IScriptInfo[] compute(ModelObject mo) {
        Properties cp = mo.getCustomProperties();
        String name = mo.getFormattedPropertyName();
        if (cp == null || name == null) {
            return new IScriptInfo[0];
        }
        // Only the exact text "false" turns persistence off; a missing or any other value keeps it
        // on.
        final boolean persistent = !"false".equals(cp.getProperty(name + ".persistent"));
        String mapped = cp.getProperty(name + ".mapped");
        // Splits at the last dot: "other.Mod.prop2" gives id "other.Mod" and prop "prop2"; with no
        // dot, or a dot only at index 0, both stay null.
        int dot = mapped == null ? -1 : mapped.lastIndexOf('.');
        final String id = dot > 0 ? mapped.substring(0, dot) : null;
        final String prop = dot > 0 ? mapped.substring(dot + 1) : null;
        // An id the manager does not find leaves isMapped false, but id and prop are still
        // returned.
        final boolean isMapped = id != null && manager.lookup(id) != null;
        // With no persistent key and no resolvable mapping the defaults hold, so nothing is
        // reported.
        if (persistent && !isMapped && cp.getProperty(name + ".persistent") == null) {
            return new IScriptInfo[0];
        }
        return new IScriptInfo[] {new IScriptInfo.Defaults() {
            @Override
            public boolean isPersistent() {
                return persistent;
            }

            @Override
            public boolean isMapped() {
                return isMapped;
            }

            @Override
            public String getMappedId() {
                return id;
            }

            @Override
            public String getMappedProperty() {
                return prop;
            }
        }};
    }

    @Override
    public void refresh() {
        cache.clear();
    }
}
