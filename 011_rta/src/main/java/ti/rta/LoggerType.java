package ti.rta;

/**
 * Kind of an RTA logger: the system log, the support log, or another.
 */
public enum LoggerType {
    System, Support, Unknown
}
