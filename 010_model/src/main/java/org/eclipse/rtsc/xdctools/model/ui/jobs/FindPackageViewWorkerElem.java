/*
 * Carries one package-name lookup for a worker: the browser session and name go in, and either the
 * found Pkg or an error text comes out.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;

public class FindPackageViewWorkerElem extends ViewWorkerElem {
	private String pkgName = null;
	private BrowserSession browserSession = null;
	private Pkg pkg = null;
	private String error = null;

	FindPackageViewWorkerElem(BrowserSession session, String pkgName) {
		super("Find Package");
		this.pkgName = pkgName;
		this.browserSession = session;
	}

	String getPackageName() {
		return this.pkgName;
	}

	BrowserSession getBrowserSession() {
		return this.browserSession;
	}

	void setPkg(Pkg pkg) {
		this.pkg = pkg;
	}

	Pkg getPkg() {
		return this.pkg;
	}

	void setError(String error) {
		this.error = error;
	}

	/**
	 * PackageViewJob reads this only when getPkg returns null, to build the ModelError it shows.
	 */
	String getError() {
		return this.error;
	}
}
