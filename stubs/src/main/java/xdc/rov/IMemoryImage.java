// Stand-in for the xdc tools' ROV memory reader interface (implemented by the target-access adapters).
package xdc.rov;

public interface IMemoryImage {
    /** Reads MAUs from addr into buf; false if the read failed. */
    boolean readMaus(int[] buf, long addr, int maus) throws Exception;

    Sections getSections();
}
