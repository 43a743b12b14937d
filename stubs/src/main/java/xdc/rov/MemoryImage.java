// Stand-in for the xdc tools' ROV memory image: reads target memory through an IMemoryImage, only inside its
// sections, and gives up with AbortedException once the abort flag is set (the target started running).
package xdc.rov;

public class MemoryImage {

    public static class AbortedException extends Exception {
        private static final long serialVersionUID = 1L;

        public AbortedException(String message) {
            super(message);
        }
    }

    private final IMemoryImage image;
    private volatile boolean abort;

    public MemoryImage(IMemoryImage image) {
        this.image = image;
    }

    public void setAbortFlag(boolean abort) {
        this.abort = abort;
    }

    /** Reads maus MAUs at addr. */
    public int[] readMaus(long addr, int maus) throws Exception {
        if (abort) {
            throw new AbortedException("abort: memory read at 0x" + Long.toHexString(addr));
        }
        if (!image.getSections().contains(addr, maus)) {
            throw new Exception("Memory at 0x" + Long.toHexString(addr) + " (" + maus + " MAUs) is outside the sections");
        }
        int[] buf = new int[maus];
        if (!image.readMaus(buf, addr, maus)) {
            throw new Exception("Memory read failed at 0x" + Long.toHexString(addr));
        }
        return buf;
    }
}
