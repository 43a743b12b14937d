package com.ti.rta.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used to pull data from the Target for RTA analysis
 * 
 */
public class ByteBuffer {

	// ---------------------------------------------------------------------------
    // Private fields
    // ---------------------------------------------------------------------------

	private LinkedBlockingQueue<byte[]> dataQ = null; // Target data queue
	private LinkedList<byte[]> retrievedData = null;  // Data chunks pulled from the Target for RTA
	
	/**
	 * This is the constructor for the class
	 */
	public ByteBuffer() {
		this.dataQ = new LinkedBlockingQueue<byte[]>();
		this.retrievedData = new LinkedList<byte[]>();
	}
	
	/**
	 * Returns the available size for the buffer
	 * 
	 * @return value
	 * @throws IOException
	 */
	public int available() throws IOException{
		int avail = 0;
		
		//Add up any data we've retrieved but not yet processed
		for(byte [] chunk: retrievedData){
			avail += chunk.length;
		}
		
		//Continue to read data from this queue until it is empty
		while(true){

			byte[] chunk = this.dataQ.peek();

			if(chunk == null){
				break;
			}
			
			//If there's data to be read, then we remove it from the queue and hold onto it
			try {
				chunk = this.dataQ.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			} 

			this.retrievedData.add(chunk);

			avail += chunk.length;
		}
		
		return avail;
		
	}
	
	/**
	 * Reads the requested amount of data from the Target into the buffer,
	 * blocking until enough data has been received
	 * 
	 * @param buf The buffer receiving the data
	 * @param off The offset in the buffer
	 * @param size The size of the data
	 * @return value
	 * @throws IOException Thrown if the requested size is greater than the buffer size
	 */
	public int read(byte [] buf, int off, int size) throws IOException{
		int cnt = 0;
		
		if(off + size > buf.length){
			throw new IOException("The size of the request passed to DataCollector.read is larger than the size of the buffer passed to receive it.");
		}
		
		byte[] chunk = null;
		
		while(cnt < size){
			int read_ptr = off+cnt;
			int remainingSize = size - cnt;
			
			//If there is any data in our retrieved queue then we can read from that
		
			if(this.retrievedData.size() != 0){
				chunk = this.retrievedData.removeFirst();
				
			} else {
				
				try {
					chunk = this.dataQ.take();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					InterruptedIOException ie = new InterruptedIOException("Interrupted while waiting for Target data.");
					ie.bytesTransferred = cnt;
					throw ie;
				} 
			}
			
			if (remainingSize < chunk.length){
				
				//The data in chunk will completely fill the buffer
				System.arraycopy(chunk, 0, buf, read_ptr, remainingSize);
				
				byte [] remaining = new byte[chunk.length - remainingSize];
				
				//Take the remaining data and place it in a buffer for later reading
				System.arraycopy(chunk, remainingSize, remaining, 0, remaining.length);
				
				//Put the buffer into the front of the buffer queue for next read
				this.retrievedData.addFirst(remaining);

			
				cnt+=remainingSize;
				
			} else {
				System.arraycopy(chunk, 0, buf, read_ptr, chunk.length);
				
				cnt += chunk.length;
			}
		}
		
		return cnt;
	}
	
	/**
	 * Puts the retrieved data from the Target into the queue
	 * 
	 * @param ele The data to be retrieved
	 * @throws InterruptedException
	 */
	public void put(byte [] ele) throws InterruptedException {
		this.dataQ.put(ele);
	}
	
	/**
	 * Clears the queues storing data in the stream
	 */
	public void clear(){
		this.dataQ.clear();
		this.retrievedData.clear();
	}
}
