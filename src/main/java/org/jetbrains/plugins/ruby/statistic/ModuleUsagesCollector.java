/*
 * Base for collectors that report per module. The project-level getMetrics walks the project's
 * modules, keeps those with Ruby support, and merges each module's metrics into one set.
 * Subclasses supply the per-module metrics.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

abstract public class ModuleUsagesCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    RModuleUtil instance = RModuleUtil.getInstance();
    // The results are collected into a set, so events that are equal by equals collapse into one,
    // even when they come from different modules.
    return Arrays.stream(ModuleManager.getInstance(project).getModules())
            .filter(instance::hasRubySupport)
            .flatMap(m -> getMetrics(m).stream())
            .collect(Collectors.toSet());
  }

  /**
   * Called only for modules that passed hasRubySupport; must not return null.
   */
  @NotNull
  protected abstract Set<MetricEvent> getMetrics(@NotNull Module module);
}
