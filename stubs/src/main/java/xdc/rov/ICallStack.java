// Stand-in for the xdc tools' ROV call stack interface (implemented by the target-access adapters).
package xdc.rov;

public interface ICallStack {
    void clearRegisters();

    void fetchRegisters(String[] ids);

    long getRegister(String id);

    void setRegister(String id, long value);

    String toText();
}
