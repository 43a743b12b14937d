package org.eclipse.rtsc.xdctools.model.ui.jobs;

import xdc.services.spec.BrowserSession;

/** Opens the spec session of the view job's model database. */
public class SpecSessionViewWorkerElem extends ViewWorkerElem {
	private BrowserSession specSession = null;

	SpecSessionViewWorkerElem() {
		super("Loading RTSC Package Specifications");
	}

	void setSpecSession(BrowserSession specSession) {
		this.specSession = specSession;
	}

	public BrowserSession getSpecSession() {
		return specSession;
	}
}
