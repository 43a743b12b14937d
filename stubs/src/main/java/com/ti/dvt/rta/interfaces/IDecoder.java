// Stand-in for the RTA framework's decoder interface (implemented by the ti.rta adapters).
package com.ti.dvt.rta.interfaces;

public interface IDecoder {

    /** Thrown when a buffer holds less than a whole record. */
    class InsufficientDataException extends Exception {
        private static final long serialVersionUID = 1L;

        public InsufficientDataException(String message) {
            super(message);
        }
    }

    interface LogEvent {
        long[] getArgs();
        int getEventID();
        long getSequenceNum();
        String getEventName();
        int getModuleID();
        String getFormatString();
        String getFormattedMsg();
        int getRawByteSize();
        String lookupArgStr(int codeAddr);
        long getTimestamp();
    }

    LogEvent decode(int loggerId, byte[] buf, int off) throws InsufficientDataException;

    long decodeBytes(byte[] buf, int off, int len, boolean signed);

    String getNode(String id);
}
