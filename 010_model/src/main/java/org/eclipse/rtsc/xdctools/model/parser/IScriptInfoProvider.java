package org.eclipse.rtsc.xdctools.model.parser;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

/**
 * Interface for providers of {@link IScriptInfo}.
 */
public interface IScriptInfoProvider {

    public IScriptInfo [] getAllScriptInfos(IModelNode node);
    public void refresh();

}
