// Stand-in for the project-template framework of the new-project wizard (com.ti.common.project.core): the attributes of the project being created (no member is read).
package com.ti.common.project.core.initializer;

public class ProjectAttributes {
}
