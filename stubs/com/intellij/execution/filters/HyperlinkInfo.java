// Stand-in for the host platform's com.intellij.execution.filters.HyperlinkInfo.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Where a link in console text leads. */
public interface HyperlinkInfo {
  void navigate(Project project);
}
