/*
 * Counts gemset SDKs per interpreter version string, separately for rbenv and RVM, and reports for
 * each tool the seven-eighths (87.5th) percentile of those counts. getMetrics fills both maps
 * through addUsage. calculateSeventhEightPercentile then turns each map into at most one "gemset"
 * metric tagged with the tool type, and adds it to a shared result set.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class GemsetsSeventhEighthsPercentileUsageCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    Map<String, Integer> rbenvSdkToGemsetsCount = new HashMap<String, Integer>();
    Map<String, Integer> rvmSdkToGemsetsCount = new HashMap<String, Integer>();
    Collection<Sdk> sdks = RbenvGemsetManager.getRubySdks();
    for (Sdk sdk : sdks) {
      String versionString = sdk.getVersionString();
      // SDKs without a version string cannot be grouped and are skipped. Because of the else-if
      // chain, an SDK taken as an rbenv gemset is never also counted for RVM.
      if (versionString == null) {
        continue;
      }
      else if (RbenvGemsetManager.isGemsetSdk(sdk)) {
        addUsage(rbenvSdkToGemsetsCount, versionString);
      }
      else if (RVMSupportUtil.isRVMInterpreter(sdk) && RVMSupportUtil.getGemsetName(sdk) != null) {
        // Only RVM interpreters that name a gemset count here; a plain RVM interpreter is left
        // out.
        addUsage(rvmSdkToGemsetsCount, versionString);
      }
    }
    HashSet<MetricEvent> events = new HashSet<MetricEvent>();
    calculateSeventhEightPercentile(rbenvSdkToGemsetsCount, events, "rbenv");
    calculateSeventhEightPercentile(rvmSdkToGemsetsCount, events, "rvm");
    return events;
  }

  /**
   * Adds its event to the set passed in rather than returning it, so both tools end up in one
   * result.
   */
  protected void calculateSeventhEightPercentile(Map<String, Integer> sdkToGemsetsCount, HashSet<MetricEvent> events, String type) {
    List<Integer> sortedGemsetsList = sdkToGemsetsCount.values().stream().sorted().collect(Collectors.toList());
    // A tool with no gemsets adds no metric, which also keeps the index below from becoming -1.
    if (sortedGemsetsList.size() == 0) return;
    // For n sorted counts the index is round(0.875·n)−1, which stays within 0..n−1 for any n ≥ 1.
    // With counts 1,1,2,3,5,8,13,21 (n=8) the index is 6, giving 13. With n=4, 3.5 rounds up to 4,
    // so the largest count is picked.
    int seventhEighthsPercentile = sortedGemsetsList.get((int) Math.round(0.875 * sortedGemsetsList.size()) - 1);
    @NotNull FeatureUsageData data = new FeatureUsageData().addData("type", type).addData("value", seventhEighthsPercentile);
    events.add(MetricEventFactoryKt.newMetric("gemset", data));
  }

  @NotNull
  @Override
  public String getGroupId() {
    return "ruby.gemsets.seventh.eighth.percentile";
  }

  @Override
  public int getVersion() {
    return 2;
  }

  /**
   * Adds one gemset to the given version, starting at 1 for a version not seen before.
   */
  private static void addUsage(Map<String, Integer> usages, String name) {
    usages.put(name, usages.getOrDefault(name, 0) + 1);
  }
}
