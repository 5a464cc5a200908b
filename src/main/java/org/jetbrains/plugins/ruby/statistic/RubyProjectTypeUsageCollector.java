/*
 * Reports one "project.type" metric per Ruby module. A Rails app is reported as "rails" with its
 * short Rails version; any other module is reported as "gem" or "plain ruby". It relies on
 * ModuleUsagesCollector, which calls the per-module getMetrics only for modules with Ruby support.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.module.Module;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RubyProjectTypeUsageCollector extends ModuleUsagesCollector {

  @Override
  @NotNull
  protected Set<MetricEvent> getMetrics(@NotNull Module module) {
    RailsApp railsApp = RailsApp.fromModule(module);
    if (railsApp != null) {
      GemInfo gemInfo = GemManager.findGem(module, "rails");
      // When no rails gem is found, the version passed on is null. A found gem whose real version
      // is null is reported as edge.
      String railsVersion = gemInfo != null ? getShortRailsVersion(gemInfo.getRealVersion()) : null;

      @NotNull Set<MetricEvent> singleton = Collections.singleton(newProjectTypeMetric(
        "rails",
        new FeatureUsageData().addVersionByString(railsVersion)
      ));
      return singleton;

    } else {
      @NotNull Set<MetricEvent> singleton = Collections.singleton(
              newProjectTypeMetric(isGemModule(module) ?  "gem": "plain ruby", new FeatureUsageData())
      );
      return singleton;
    }
  }

  @NotNull
  private static MetricEvent newProjectTypeMetric(@NotNull String type, @NotNull FeatureUsageData data) {
    // Adds the type to the data it is given, so the Rails version and the type travel in the same
    // event.
    return new MetricEvent("project.type", data.addData("type", type));
  }

  private static boolean isGemModule(Module module) {
    return GemUtil.isGemModule(module);
  }

  private static String getShortRailsVersion(String realVersion) {
    if (realVersion == null) return "edge";
    // Keeps major.minor only when there are more than two dot-separated parts: 5.2.3 gives 5.2,
    // while 6.0 or 6 is kept as is.
    String[] split = realVersion.split("\\.");
    return split.length > 2 ? split[0] + "." + split[1] : realVersion;
  }

  @NotNull
  @Override
  public String getGroupId() {
    return "ruby.project.type";
  }

  @Override
  public int getVersion() {
    return 3;
  }
}
