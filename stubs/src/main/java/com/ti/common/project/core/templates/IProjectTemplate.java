// Stand-in for the project-template framework of the new-project wizard (com.ti.common.project.core): a project template and the files it holds.
package com.ti.common.project.core.templates;

import java.util.List;
import java.util.Set;

import com.ti.common.project.core.OutputType;

import org.eclipse.core.runtime.IPath;

public interface IProjectTemplate {
    String getId();

    String getName();

    String getDescription();

    OutputType getOutputType();

    Set<String> getGroups();

    List<FileData> getFiles();

    /** A file of a template: its path, where it goes (null: the project root), whether it is a configuration script. */
    class FileData {
        private final IPath path;
        private final IPath target;
        private final boolean configScript;
        private final boolean openInEditor;

        public FileData(IPath path, IPath target, boolean configScript, boolean openInEditor) {
            this.path = path;
            this.target = target;
            this.configScript = configScript;
            this.openInEditor = openInEditor;
        }

        public IPath getPath() {
            return path;
        }

        public boolean isConfigScript() {
            return configScript;
        }

        @Override
        public String toString() {
            return path + (target != null ? " -> " + target : "") + (configScript ? " (config script)" : "")
                + (openInEditor ? " (open)" : "");
        }
    }
}
