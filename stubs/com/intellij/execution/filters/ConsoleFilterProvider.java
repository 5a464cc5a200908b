// Stand-in for the host platform's com.intellij.execution.filters.ConsoleFilterProvider.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Gives the filters that every console of a project gets. */
public interface ConsoleFilterProvider {
  Filter[] getDefaultFilters(Project project);
}
