package org.eclipse.rtsc.xdctools.model.ui.views.filters;

import java.io.File;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;

/** Hides the packages of the XDC tools (the "packages" folder of the XDC root). */
public class FilterXdcrootPackages extends FilterDirectory {

	public FilterXdcrootPackages(ModelDB modelDB) {
		super(modelDB, modelDB.getXdcroot() == null ? null : new File(modelDB.getXdcroot(), "packages").getPath());
	}
}
