// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.openapi.project.Project;

import java.util.Set;

/** Reports a project's state as metric events of one group. */
public abstract class ProjectUsagesCollector {
  public abstract String getGroupId();

  public int getVersion() {
    return 1;
  }

  public abstract Set<MetricEvent> getMetrics(Project project);
}
