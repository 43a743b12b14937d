// Stand-in for the project-template framework of the new-project wizard (com.ti.common.project.core): a project template.
package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProjectTemplate implements IProjectTemplate {
    private final String id;
    private final String name;
    private final OutputType outputType;
    private String description;
    private final Set<String> groups = new LinkedHashSet<String>();
    private final List<FileData> files = new ArrayList<FileData>();

    public ProjectTemplate(String id, String name, OutputType outputType) {
        this.id = id;
        this.name = name;
        this.outputType = outputType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public Set<String> getGroups() {
        return groups;
    }

    public void addToGroup(String group) {
        groups.add(group);
    }

    public List<FileData> getFiles() {
        return files;
    }

    public void addFile(FileData file) {
        files.add(file);
    }
}
