// Stand-in for the RTA framework's meta data interface (implemented by the ti.rta adapters).
package com.ti.dvt.rta.interfaces;

public interface IMetaData {
    boolean isBigEndian();
    String lookupEventModule(String eventName);
    String lookupEventMsg(String eventName);
    int lookupLoggerId(String logger);
    String getFileName();
    int getBitsPerChar();
    String getXDCVersion();
    String getBIOSVersion();
    int getEventArgSize();
    String[] getEventNames();
    String[] getLoggerNames();
    String[] getModuleNames();
    String[] getLogLevels();
    int getRecordSize(int eventId);
    String getTargetName();
    int lookupEventId(String eventName);
    int lookupModuleId(String module);
    String lookupModuleLogger(String module);
    String getNode(String id);
}
