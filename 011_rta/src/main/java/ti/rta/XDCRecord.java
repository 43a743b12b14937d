/*
 * Exposes a decoded HostEvent through IDecoder.LogEvent, reading each field or message from the
 * event when asked; getMsg and getFormattedMsg both return the event message.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDecoder;

import xdc.rta.HostEvent;

public class XDCRecord implements IDecoder.LogEvent{

	HostEvent e;
	
	public String getMsg(){
		return e.getEventMsg();
	}
	
	public String getModuleName() {
		return e.getModuleName();
	}

	public XDCRecord(HostEvent e) {
		this.e = e;
	}

	@Override
	public long[] getArgs() {
		// Copy the event args into a long array.
		long[] args = new long[e.args.length];
		// A new array on each call, so callers may change it without touching the event's own
		// arguments.
		for(int i = 0; i < e.args.length; i++){
			args[i] = e.args[i];
		}
		return args;
	}
	@Override
	public int getEventID() {return e.eventId;}
	@Override
	public long getSequenceNum(){return e.sequenceNum;}
	@Override
	public String getEventName() {return e.getEventName();}
	@Override
	public int getModuleID() {return e.moduleId;}
	@Override
	public String getFormatString() {return e.getFormatStr();}
	@Override
	public String getFormattedMsg(){ return e.getEventMsg();}

	@Override
	public int getRawByteSize() {
		return e.getRecordSize();
	}

	@Override
	public String lookupArgStr(int codeAddr){
		return null;
	}

	@Override
	public long getTimestamp() {
		return e.timestamp;
	}
}
