// Stand-in for the host platform's com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector.
package com.intellij.internal.statistic.service.fus.collectors;

public class ProjectUsagesCollector {
}
