package org.eclipse.rtsc.xdctools.model.elements;

/**
 * A model node that represents an instance. It has an instance name and may
 * have a list of create args.
 * 
 */
public interface IModelInstance extends IModelNode {
	
	/**
	 * this is the name of the instance.
	 * 
	 * @return the instance name
	 */
	public String getInstanceName();
	

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getCreateArgs()
	 */
	@Override
	public IModelNode[] getCreateArgs();

}
