// Stand-in for the C/C++ debugger core plug-in (not served on Maven Central): only its common source lookup
// director, a plain platform source lookup director that looks a file name up in its source containers
// (for example DirectorySourceContainer), set with setSourceContainers.
package org.eclipse.cdt.debug.core;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class CDebugCorePlugin {

    private static final CDebugCorePlugin INSTANCE = new CDebugCorePlugin();

    private final AbstractSourceLookupDirector director = new AbstractSourceLookupDirector() {
        @Override
        public void initializeParticipants() {
            addParticipants(new ISourceLookupParticipant[] { new AbstractSourceLookupParticipant() {
                @Override
                public String getSourceName(Object object) {
                    return object.toString();
                }
            } });
        }
    };

    private CDebugCorePlugin() {
        director.initializeParticipants();
    }

    public static CDebugCorePlugin getDefault() {
        return INSTANCE;
    }

    public ISourceLookupDirector getCommonSourceLookupDirector() {
        return director;
    }
}
