// Stand-in for the project-template framework of the new-project wizard (com.ti.common.project.core): a source of project templates.
package com.ti.common.project.core.templates;

import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.Set;

public interface IProjectTemplateProvider {
    Set<ProjectTemplate> getTemplates(ProjectAttributes projectAttributes);
}
