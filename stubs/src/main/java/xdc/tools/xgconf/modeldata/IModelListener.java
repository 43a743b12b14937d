// Stand-in for the XDC configuration tool's xdc.tools.xgconf.modeldata.IModelListener.
package xdc.tools.xgconf.modeldata;

public interface IModelListener {
    void propertyChange(ModelEvent e);
}
