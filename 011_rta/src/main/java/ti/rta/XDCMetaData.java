/*
 * Loads the RTA metadata for the program in a debug session and serves it through IMetaData. The
 * constructor takes the executable path from the session's symbols, finds the matching .rta.xml
 * recap through FileLookup and parses it into a MetaData, throwing the parser's message if parsing
 * fails. Most queries then forward to that MetaData, which getMetaData also hands to XDCDecoder.
 * The version strings are fixed literals, and a logger's type is decided from its name alone.
 */
package ti.rta;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.rta.interfaces.IMetaData;
import com.ti.rta.support.file.FileLookup;

import xdc.rov.TargetType;
import xdc.rta.IFileLocator;
import xdc.rta.MetaData;
import xdc.rta.Recap;

public class XDCMetaData implements IMetaData{
	
	DebugSession debugSession;
	MetaData meta;
	
	public XDCMetaData(DebugSession debugSession) throws Exception{
		this.debugSession = debugSession;
		meta = new MetaData();
        String execFilename = debugSession.symbol.getSymbolFileName();                            
        String recapFilename = Recap.locateRecap(execFilename, ".rta.xml", new IFileLocator[]{FileLookup.getInstance()});
		String err = meta.parse(recapFilename, execFilename);
		// parse returns an error message, empty on success
		if(!err.equals("")) {
			throw new Exception(err);
		}
	}
	
	@Override
    public boolean isBigEndian() {
        // Any endianness other than BIG is reported as little-endian.
        if(meta.getEndianess() == TargetType.Endianess.BIG)
            return true;
        return false;
    }
    
    @Override
    public String lookupEventModule(String eventName) {
        return meta.lookupEventModule(eventName);
    }

    @Override
    public String lookupEventMsg(String eventName) {
        return meta.lookupEventMessage(eventName);
    }

    @Override
    public int lookupLoggerId(String logger) {
        return meta.lookupLoggerId(logger);
    }

    @Override
    public String getFileName() {
        try{
            // The symbol file name is read again on each call, and any exception yields null
            // instead of propagating.
            return MetaData.getXMLFromExec(debugSession.symbol.getSymbolFileName());
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public int getBitsPerChar() {
        return meta.getBitsPerChar();
    }

    @Override
    public String getXDCVersion() {
        return "XDC_x.xx.xx.xx";
    }

    @Override
    public String getBIOSVersion() {
        return "BIOS_6.xx.xx.xx";
    }

    @Override
    public int getEventArgSize() {        
        return meta.getTargetArgSize();
    }

    @Override
    public String[] getEventNames() {
        return meta.getEventNames();
    }

    @Override
    public String[] getLoggerNames() {
        return meta.getLoggerNames();
    }

    @Override
    public String[] getModuleNames() {
        return meta.getModuleNames();
    }

    @Override
    public String[] getLogLevels() {
    	return XDCLogConfig.levels;    	
    }

    @Override
    public int getRecordSize(int eventId) {
        // Always return the size of the composite event-record. 
        return meta.getTargetEventRecSize();
    }

    @Override
    public String getTargetName() {
        return meta.getTargetName();
    }

    @Override
    public int lookupEventId(String eventName) {
        return meta.lookupEventId(eventName);
    }

    @Override
    public int lookupModuleId(String module) {
        return meta.lookupModuleId(module);
    }

    @Override
    public String lookupModuleLogger(String module) {
        return meta.getModuleLogger(module);
    }

    public LoggerType lookupLoggerType(String logger) {
		// Exact, case-sensitive match: "RTASystemLog" gives System, "RTASupportLog" gives Support,
		// any other name gives Unknown, and a null name throws NullPointerException.
		if(logger.equals("RTASystemLog"))
			return LoggerType.System;
		else if(logger.equals("RTASupportLog"))
			return LoggerType.Support;
		else
			return LoggerType.Unknown;
	}

	@Override
	public String getNode(String id) {
		return null;
	}
	
	public MetaData getMetaData(){
		return meta;
	}
}
