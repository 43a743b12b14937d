package org.eclipse.rtsc.xdctools.model.db;

/**
 * Gives the spec database a model is built from.
 */
public interface IModelDBProvider {

	public ModelDB getModelDB();
}
