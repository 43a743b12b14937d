// Stand-in for the XDC configuration tool's xdc.tools.xgconf.modeldata.IModelData: a value of the
// configuration (module, instance, struct, map, vector) seen from the IDE.
package xdc.tools.xgconf.modeldata;

public interface IModelData {
    /** Name of the value: qualified module name, instance name or path. */
    String getName();

    String getDisplayValue();

    boolean isStruct();

    /** Keys of the members: Integer indexes or String names. */
    Object[] getIds();

    /** Member by key: "length", an Integer index or a String name. */
    Object get(Object key);

    /** Model path of the value with '/' separators. */
    String getPath();
}
