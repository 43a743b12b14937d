// Stand-in for the xdc tools' target type description: only its byte order.
package xdc.rov;

public class TargetType {
    public enum Endianess {
        LITTLE, BIG
    }
}
