// Stand-in for the xdc tools' ROV section table: the memory ranges that may be read.
package xdc.rov;

import java.util.ArrayList;
import java.util.List;

public class Sections {

    private final List<long[]> ranges = new ArrayList<long[]>();

    public void addSection(long addr, long len) {
        ranges.add(new long[] { addr, len });
    }

    /** True if [addr, addr + len) lies in one section. */
    public boolean contains(long addr, long len) {
        for (long[] r : ranges) {
            if (addr >= r[0] && addr - r[0] <= r[1] - len) {
                return true;
            }
        }
        return false;
    }
}
