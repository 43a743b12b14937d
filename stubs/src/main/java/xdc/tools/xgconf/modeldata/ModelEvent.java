// Stand-in for the XDC configuration tool's xdc.tools.xgconf.modeldata.ModelEvent: the model path
// ('/' separators) of a property the configuration changed.
package xdc.tools.xgconf.modeldata;

public class ModelEvent {
    public String propertyName;

    public ModelEvent(String propertyName) {
        this.propertyName = propertyName;
    }
}
