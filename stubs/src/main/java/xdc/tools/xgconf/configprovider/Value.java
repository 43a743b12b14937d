// Stand-in for the XDC configuration tool's values (part of the configuration server stand-in, see Main): a module,
// instance, struct, vector or map of the running configuration, seen through IModelData; members are read live.
package xdc.tools.xgconf.configprovider;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import xdc.tools.xgconf.modeldata.IModelData;

class Value implements IModelData {
    final Main tool;
    final Scriptable obj;
    final String name;
    final boolean struct;

    Value(Main tool, Scriptable obj, String name, boolean struct) {
        this.tool = tool;
        this.obj = obj;
        this.name = name;
        this.struct = struct;
    }

    public String getName() {
        return name;
    }

    public String getDisplayValue() {
        return name;
    }

    public boolean isStruct() {
        return struct;
    }

    /** Names of a struct or map, indexes of a vector. */
    public Object[] getIds() {
        List<Object> ids = new ArrayList<Object>();
        if (obj instanceof NativeArray) {
            for (int i = 0; i < ((NativeArray) obj).getLength(); i++) {
                ids.add(Integer.valueOf(i));
            }
        } else {
            for (Object id : obj.getIds()) {
                if (!id.toString().startsWith("$")) {
                    ids.add(id.toString());
                }
            }
        }
        return ids.toArray();
    }

    /** "length", a member name, or an index (position among the ids of a map). */
    public Object get(Object key) {
        synchronized (tool) {
            if ("length".equals(key) && !struct) {
                return Integer.valueOf(getIds().length);
            }
            Object v;
            String path = name + "/" + key;
            if (key instanceof Number) {
                int i = ((Number) key).intValue();
                if (obj instanceof NativeArray) {
                    v = ScriptableObject.getProperty(obj, i);
                } else {
                    Object[] ids = getIds();
                    if (i < 0 || i >= ids.length) {
                        return null;
                    }
                    path = name + "/" + ids[i];
                    v = ScriptableObject.getProperty(obj, ids[i].toString());
                }
            } else {
                v = ScriptableObject.getProperty(obj, String.valueOf(key));
            }
            return tool.toJava(v, path);
        }
    }

    public String getPath() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
