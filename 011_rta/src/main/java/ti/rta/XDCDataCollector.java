/*
 * Sits between a lower-level IDataCollector and a reader. Each available call pulls at most one
 * packet from the lower collector, decodes it with MixedDecoder, re-encodes the resulting
 * HostEvents as fixed-size target records and appends them to its own ByteBuffer, which read then
 * drains. Packets in and out share one layout: a logger id, then a byte count, each as wide as a
 * target argument, then the data. Halt, run and refresh notifications pass through to the
 * listener, and initialize and terminate to the lower collector.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;
import com.ti.rta.util.ByteBuffer;

import java.io.IOException;

import xdc.rta.Decoder;
import xdc.rta.HostEvent;
import xdc.rta.MetaData;
import xdc.rta.MixedDecoder;

public class XDCDataCollector implements IDataCollector, IEventListener {
    MetaData meta;

	IDataCollector dc;
    IEventListener listener;

	MixedDecoder mixedDec;
	Decoder decoder;
	ByteBuffer data;
	int numLoggers;
	
    public XDCDataCollector(IDataCollector dc, IEventListener listener,
                            MetaData meta, MixedDecoder mixedDec, Decoder decoder, int numLoggers){
        this.dc = dc;
        this.listener  = listener;
        this.meta = meta;
        this.mixedDec = mixedDec;
        this.decoder = decoder;
        this.numLoggers = numLoggers;
        data = new ByteBuffer();
    }

    @Override
    public int available() throws IOException {
        RTAFactory.debugPrint("XDCDataCollector.available called.");
        // Only available fetches new packets; read never does, so a caller must call available
        // first or read will find too little data.
        retrieveData();
        int a = data.available();
        	RTAFactory.debugPrint("XDCDataCollector.available returning "+a);
        return a;
    }

	@Override
    public void close() throws IOException {
    }

	@Override
    public void initialize() throws Exception {
    	dc.initialize();
    }

	@Override
    public int read(byte[] arr, int off, int len) throws IOException {
RTAFactory.debugPrint("XDCDataCollector.read called with length "+len);
        // Reads are all or nothing: asking for more than is buffered throws instead of returning a
        // partial count.
        if(data.available() < len){
            throw new IOException("DataCollector.read - More data requested than is available.");            
        }
        return data.read(arr, off, len);
    }

	@Override
    public void stop() throws Exception {
    }

	@Override
    public void terminate() throws Exception {
    	dc.terminate();
    }
    
    // Reads one packet from the underlying collector, decodes it and queues the re-encoded events.
    private void retrieveData() throws IOException{
RTAFactory.debugPrint("    XDCDataCollector calling MixedModeDC.available");
        // With nothing waiting below, the buffer is left unchanged and available reports only what
        // is already queued.
        if(dc.available() == 0) {
            return;
        }
        int bytesPerArg = meta.getTargetArgSize();
        int bytesPerLoggerId = bytesPerArg;
        int bytesPerBufSize = bytesPerArg;
        // For example, with 4-byte target arguments the header is 8 bytes: 4 for the logger id, 4
        // for the data length.
        byte[] header = new byte[bytesPerLoggerId + bytesPerBufSize];

        // Header: logger id, then the size of the data that follows.
RTAFactory.debugPrint("    XDCDataCollector reading packet header");
        // The header is read first because its second field gives the length of the data to read
        // next.
        dc.read(header, 0, header.length);

        int loggerId = (int) decoder.decodeBytes(header, 0, bytesPerLoggerId, true);
        int bytes = (int) decoder.decodeBytes(header, bytesPerLoggerId, bytesPerBufSize, true);
        // Skip packets that carry no data.
        if(bytes == 0){
            RTAFactory.debugPrint("!!! Received packet with numBytes = 0 !!!");
            return;
        }
RTAFactory.debugPrint("    XDCDataCollector reading packet data, "+bytes+" bytes.");
        byte[] buf = new byte[bytes];

        dc.read(buf, 0, buf.length);
        // Decoded with the id exactly as received, before any offset is removed below.
        HostEvent[] eventRaw = mixedDec.decode(buf, 0, buf.length,loggerId);
        byte[] buf2;
        // A packet that yields no events is consumed but adds nothing to the buffer.
        if(eventRaw.length == 0){
            return;
        }
        else{
            // Ids offset by numLoggers are mapped back to the logger index.
            if(loggerId >= numLoggers){
                loggerId -= numLoggers;
            }
            buf2 = encodeEvents(decoder, eventRaw, loggerId);
RTAFactory.debugPrint("    XDCDataCollector, after filtering, putting "+buf2.length+" bytes.");
            boolean interrupted = false;
            // Retries the put until it succeeds, so the packet is never dropped; an interrupt seen
            // meanwhile is restored afterwards so the caller still sees it.
            while (true) {
                try {
                    data.put(buf2);
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Builds a packet of the same layout as the input. For example, with 4-byte arguments, 16-byte
     * records and 3 events, the buffer is 8 + 48 = 56 bytes and the size field holds 48, counting
     * only the records and not the header.
     */
    private byte[] encodeEvents(Decoder decoder, HostEvent[] events, int loggerId) {
		int eventRecSize = decoder.getTargetEventRecSize();

		int bytesPerArg = meta.getTargetArgSize();
		int bytesPerLoggerId = bytesPerArg;
		int bytesPerEventsSize = bytesPerArg;
		byte[] buf = new byte[bytesPerLoggerId + bytesPerEventsSize + eventRecSize * events.length];

		// Write the header, then encode each event after it.
		int offset = 0, i = 0;
		// logger id
		decoder.encodeArg(buf, offset, loggerId, bytesPerArg);
		offset += bytesPerArg;
		// now the records size
		decoder.encodeArg(buf, offset, eventRecSize * events.length, bytesPerArg);
		offset += bytesPerArg;

		for(i = 0; i < events.length; i++) {
			decoder.encode(events[i], buf, offset);
			// Each event takes exactly one record slot, whatever its number of arguments.
			offset += eventRecSize;
		}
		
		return buf;
	}
	
    /**
     * Target halt, run and refresh notifications are not handled here but forwarded to the
     * listener given at construction.
     */
    @Override
    public void onHalt() {
        listener.onHalt();
    }

    @Override
    public void onRun() {
        listener.onRun();
        
    }

    @Override
    public void setAutoRefreshEnabled(boolean enable) {
        listener.setAutoRefreshEnabled(enable);
        
    }

    @Override
    public void refreshNow() {
        listener.refreshNow();        
    }
}
