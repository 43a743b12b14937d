package com.ti.rta.support.ideadapter;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECallStack;

import xdc.rov.ICallStack;

/**
 * This is a direct implementation of the ICallStack interface in RTA using
 * the IDEAdapter
 * 
 */
public class CallStack implements ICallStack {

	// ---------------------------------------------------------------------------
    // Private Members
    // ---------------------------------------------------------------------------

	private IDECallStack stackParser  = null;
	private IDECallStack.IIDERegisterContext context = null;

	/**
	 * This is the constructor for the class
	 * 
	 * @param cpu
	 */
	public CallStack (IDECPU cpu)
	{
		// Create a stack parser object from the CPU
		try {
			stackParser = cpu.getCallStack();
		}
		catch (NoSuchMethodError e) {
			stackParser = null;
		}
		

		if (stackParser != null)
			context = stackParser.createRegisterContext();
	}

	/**
	 * Clears the register list
	 */
	public void clearRegisters() {
		if (context != null)
			context.clear();
	}

	/**
	 * Fetches the registers from the context
	 * 
	 * @param ids
	 */
	public void fetchRegisters(String[] ids) {
		if (context != null)
			context.fetch(ids);
	}

	/**
	 * Returns the value of the register
	 * 
	 * @param id
	 * @return value
	 */
	public long getRegister(String id) {
		if (context != null) {
			return context.get(id);
		}

		return 0;
	}

	/**
	 * Sets the register with given id to a given value
	 * 
	 * @param id
	 * @param value
	 */
	public void setRegister(String id, long value) {
		if (context != null)
			context.set(id, value);
	}


	/**
	 * Returns the call stack data from the stack parser if valid
	 * 
	 * @return call stack
	 */
	public String toText() {
		return null == stackParser ? ""
				: stackParser.getStackTrace(context);
	}
}
