/*
 * Reports one feature-usage counter, "sdks", holding how many Ruby SDKs exist that are neither
 * rbenv gemset SDKs nor RVM gemset SDKs.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class AllSdksUsageCollector extends ProjectUsagesCollector {
  /**
   * The filter drops an SDK when either check marks it as a gemset, so only base interpreters are
   * counted. For example, three SDKs of which one is an RVM gemset give a count of 2. The project
   * argument is not read, so every project reports the same figure for the same set of SDKs.
   */
  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull final Project project) {
    // gemset sdks are excluded
    HashSet<MetricEvent> events = ContainerUtil.newHashSet(
            MetricEventFactoryKt.newCounterMetric(
                    "sdks",
                    ContainerUtil.filter(RbenvGemsetManager.getRubySdks(), (Sdk sdk) -> !RbenvGemsetManager.isGemsetSdk(sdk) && RVMSupportUtil.getGemsetName(sdk) == null).size()
            )
    );
    return events;
  }

  @NotNull
  @Override
  public String getGroupId() {
    // Group id under which the counter is reported, using the same ruby. prefix as the other
    // collectors here.
    return "ruby.all.sdks";
  }
}
