/*
 * Reports which version manager handler classes the Ruby SDKs from
 * RbenvGemsetManager.getRubySdks() use, as one "manager" metric per distinct name. Handlers whose
 * plugin is not safe to report are merged under "third.party".
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.openapi.project.Project;

import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Counts the Ruby version managers used by the known Ruby SDKs
 */
public class RubyVersionManagersUsageCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    Set<MetricEvent> metrics = RbenvGemsetManager.getRubySdks()
        .stream()
        .map(it -> {
          // notNullFrom always returns a handler, so every SDK maps to some class name and none
          // are dropped.
          Class<? extends RubyVersionManagerHandler> klass = RubyVersionManagerHandler.notNullFrom(it).getClass();
          // The simple class name is reported only for handlers from reportable plugins;
          // distinct() afterwards collapses repeats, including many third-party handlers into one
          // metric.
          return PluginInfoDetectorKt.getPluginInfo(klass).isSafeToReport() ? klass.getSimpleName() : "third.party";
        })
        .distinct()
        .map(it -> MetricEventFactoryKt.newMetric("manager", it))
        .collect(Collectors.toSet());

    return metrics;
  }

  @NotNull
  @Override
  public String getGroupId() {
    return "ruby.version.managers";
  }

  @Override
  public int getVersion() {
    return 3;
  }
}
