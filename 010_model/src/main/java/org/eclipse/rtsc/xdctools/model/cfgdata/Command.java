package org.eclipse.rtsc.xdctools.model.cfgdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A command exchanged with the configuration server: a code (4 run the script, 6 evaluate a
 * statement), its arguments, and the status (0 ok) and results of the reply.
 */
public class Command {

	private final int code;
	private final List<Object> args = new ArrayList<Object>();
	private final List<Object> results = new ArrayList<Object>();
	private int status = 0;

	public Command(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public List<Object> getArgs() {
		return args;
	}

	public List<Object> getResults() {
		return results;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void dispose() {
		args.clear();
		results.clear();
	}
}
