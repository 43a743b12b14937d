// Stand-in for the project-template framework of the new-project wizard (com.ti.common.project.core): the kind of output a project builds.
package com.ti.common.project.core;

public class OutputType {
    private final String id;

    public OutputType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
