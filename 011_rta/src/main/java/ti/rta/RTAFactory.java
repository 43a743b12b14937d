package ti.rta;

/**
 * Common helpers of the RTA adapters: trace output, on when the system property
 * xdc.rov.traceEnable is "true".
 */
public class RTAFactory {

    static public String traceEnable = System.getProperty("xdc.rov.traceEnable");

    /**
     * Prints debug messages
     */
    public static void debugPrint(String msg) {
        if ((traceEnable != null) && traceEnable.equals("true")) {
            System.out.println("[RTA] " + msg);
        }
    }
}
