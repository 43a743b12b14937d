/*
 * Adapts an xdc.rta Decoder, built from the XDCMetaData's MetaData, to IDecoder: decode wraps each
 * decoded HostEvent in an XDCRecord without using loggerId, and decodeBytes forwards directly.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDecoder;

import xdc.rta.Decoder;
import xdc.rta.HostEvent;

public class XDCDecoder implements IDecoder {
	
	public Decoder decoder;

	public XDCDecoder(XDCMetaData metaData){
		decoder = new Decoder(metaData.getMetaData());
	}
	
	@Override
	public LogEvent decode(int loggerId, byte[] argBuf, int offset) throws InsufficientDataException {
	    HostEvent e = decoder.apply(argBuf, offset);
		return new XDCRecord(e);
	}

	@Override
	public long decodeBytes(byte[] buf, int off, int len, boolean signed) {
		return decoder.decodeBytes(buf, off, len, signed);
	}

	@Override
	public String getNode(String id) {
		return null;
	}
}
