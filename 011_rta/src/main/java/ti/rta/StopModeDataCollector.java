package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;
import com.ti.rta.util.ByteBuffer;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import xdc.rov.MemoryImage;
import xdc.rov.TargetEncoder;
import xdc.rta.MetaData;
import xdc.runtime.LoggerBufDecoder;

/**
 * Data collector for stop mode. A separate thread reads the LoggerBuf
 * buffers from target memory and queues them as packets.
 * 
 * The IEventListener callbacks track target halts. Buffers are only read after
 * a halt, and then only if auto refresh is enabled or a refresh was requested.
 */
public class StopModeDataCollector implements IDataCollector, IEventListener,
		Runnable
{
	public enum Message
	{
		TARG_HALT, REFRESH, TERMINATE
	}

	private ByteBuffer dataQ;
	private LinkedBlockingQueue<Message> msgQ;
	private MemoryImage memReader;
	private MetaData meta;
	private int[] loggers;
	private LoggerBufDecoder lbDec;
	private TargetEncoder targEncoder;
	private Boolean terminated;
	private Boolean autoRefresh = true;
	private final Object autoRefreshLock = new Object();

	public StopModeDataCollector(MemoryImage memReader, MetaData meta,
			LoggerBufDecoder lbDec)
	{
		this.memReader = memReader;
		this.meta = meta;
		this.lbDec = lbDec;
		dataQ = new ByteBuffer();
		msgQ = new LinkedBlockingQueue<Message>();
		targEncoder = new TargetEncoder(meta.getEndianess(),
				meta.getBitsPerChar());
		terminated = false;
	}

	@Override
	public void initialize() throws Exception
	{
		int numLoggers = meta.getLoggerNames().length;
		int[] supporLogger = new int[numLoggers];
		int loggerIndex = 0;
		// The support log goes first, followed by the other LoggerBuf loggers
		for(int i = 0; i < numLoggers; i++)
		{
			if(meta.getLogger(i).type.equals("xdc.runtime.LoggerBuf")
					&& meta.getLogger(i).name.equals("RTASupportLog"))
			{
				supporLogger[loggerIndex++] = i;
				break;
			}

		}
		for(int i = 0; i < numLoggers; i++)
		{
			if(meta.getLogger(i).type.equals("xdc.runtime.LoggerBuf")
					&& !meta.getLogger(i).name.equals("RTASupportLog"))
			{
				supporLogger[loggerIndex++] = i;
			}

		}
		loggers = new int[loggerIndex];
		System.arraycopy(supporLogger, 0, loggers, 0, loggerIndex);
		new Thread(this).start();
	}

	@Override
	public int available() throws IOException
	{
		return dataQ.available();
	}

	@Override
	public int read(byte[] arr, int off, int len) throws IOException
	{
		return dataQ.read(arr, off, len);
	}

	@Override
	public void onHalt()
	{
		memReader.setAbortFlag(false);
		try
		{
			msgQ.put(Message.TARG_HALT);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onRun()
	{
		memReader.setAbortFlag(true);
	}

	/**
	 * Enables or disables reading the target buffers on every halt. When
	 * disabled, a read after a halt happens only once refreshNow is called.
	 */
	@Override
	public void setAutoRefreshEnabled(boolean enabled)
	{
		synchronized(autoRefreshLock)
		{
			autoRefresh = enabled;
		}
	}

	/**
	 * Returns the state of whether refresh is enabled
	 * 
	 * @return true if refresh is enabled
	 */
	public boolean getAutoRefreshEnabled()
	{
		synchronized(autoRefreshLock)
		{
			return autoRefresh;
		}
	}

	@Override
	public void refreshNow()
	{
		try
		{
			msgQ.put(Message.REFRESH);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void terminate() throws Exception
	{
		msgQ.put(Message.TERMINATE);
		memReader.setAbortFlag(true);
		synchronized(terminated)
		{
			terminated = true;
		}
	}

	@Override
	public void stop() throws Exception
	{
	}
	
	@Override
	public void close() throws IOException
	{
	}

	@Override
	public void run()
	{
		boolean halt = false;
		boolean refresh = false;
		Message msg = null;
		while(!terminated)
		{
			msg = null;
			try
			{
				msg = msgQ.take();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			if(msg == Message.TERMINATE)
			{
				RTAFactory
						.debugPrint("StopModeDataCollector Reader received terminate, exiting.");
				return;
			}
			else if(msg == Message.TARG_HALT)
			{
				halt = true;
			}
			else
			{
				refresh = true;
			}

			// Read only after a halt, if auto refresh is on or a refresh was requested
			if(halt && (getAutoRefreshEnabled() || refresh))
			{
				readBuffers();
				refresh = halt = false;
			}
		}
	}

	private void readBuffers()
	{
		RTAFactory.debugPrint("Performing buffer reads.");
		{
			int numLoggers = meta.getLoggerNames().length;
			for(int i = 0; i < loggers.length; i++)
			{
				if(meta.getLogger(loggers[i]).type.equals("xdc.runtime.LoggerBuf"))
				{
					byte[] buf = null;
					try
					{
						buf = lbDec.readBuffer(loggers[i]);
					}
					catch(MemoryImage.AbortedException e)
					{
						// The read was aborted; give up quietly.
						return;
					}
					catch(Exception e)
					{
						System.out.println("Stop-mode RTA memory read failed: "
								+ e);
						continue;
					}

					// Stop-mode packets carry the logger id offset by numLoggers
					int id = loggers[i] + numLoggers;

					int bytesPerArg = meta.getTargetArgSize();
					int bytesPerLoggerId = bytesPerArg;
					int bytesPerBufSize = bytesPerArg;

					byte[] encodedBuf = new byte[bytesPerLoggerId
							+ bytesPerBufSize + buf.length];
					System.arraycopy(buf, 0, encodedBuf, bytesPerLoggerId
							+ bytesPerBufSize, buf.length);

					// Header: logger id, then the size of the data that follows.
					int encodedId = id;
					int encodedBytes = buf.length;
					targEncoder.encodeBytes(encodedBuf, 0, encodedId,
							bytesPerArg);
					targEncoder.encodeBytes(encodedBuf, bytesPerArg,
							encodedBytes, bytesPerArg);
					try
					{
						RTAFactory.debugPrint("Placing log " + id
								+ " on queue.");
						dataQ.put(encodedBuf);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		RTAFactory.debugPrint("Done reading buffers.");
	}
}
