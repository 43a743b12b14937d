package org.eclipse.rtsc.xdctools.model.parser.extensions;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfo;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfoProvider;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;

/**
 * Script info from the spec: a node declared by a spec declaration is written to the script,
 * unless the declaration is a function, which a script calls but does not assign.
 */
public class SpecScriptInfoProvider implements IScriptInfoProvider {

    private static final IScriptInfo PERSISTENT = new IScriptInfo.Defaults() {
    };

    private static final IScriptInfo NOT_PERSISTENT = new IScriptInfo.Defaults() {
        @Override
        public boolean isPersistent() {
            return false;
        }
    };

    @Override
    public IScriptInfo[] getAllScriptInfos(IModelNode node) {
        Node spec = node == null ? null : node.getSpecObj();
        if (!(spec instanceof Decl)) {
            return new IScriptInfo[0];
        }
        return new IScriptInfo[] {spec instanceof Decl.Fxn ? NOT_PERSISTENT : PERSISTENT};
    }

    @Override
    public void refresh() {
    }
}
