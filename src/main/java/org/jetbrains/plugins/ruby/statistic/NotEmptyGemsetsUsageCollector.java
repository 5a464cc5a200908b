/*
 * Measures, separately for rbenv and RVM gemset SDKs, how many SDKs with at least one installed
 * gem share each home path, then averages those counts. getMetrics groups SDKs by home path
 * through addUsage, counting only those that hasGems finds non-empty. getAverage turns each map's
 * values into one "gemset" metric carrying the type and the average. Both metrics are always
 * returned, with an average of 0 when a tool has no gemset SDKs.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class NotEmptyGemsetsUsageCollector extends ProjectUsagesCollector {
    private final static Logger LOG = Logger.getInstance(NotEmptyGemsetsUsageCollector.class);
    @NotNull
    @Override
    public String getGroupId() {
        return "ruby.not.empty.gemsets";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @NotNull
    @Override
    public Set<MetricEvent> getMetrics(@NotNull Project project) {
        Map<String, Integer> rbenvSdkToGemsets = new HashMap<>();
        Map<String, Integer> rvmSdkToGemsets = new HashMap<>();
        final Collection<Sdk> sdks = RbenvGemsetManager.getRubySdks();
        for (Sdk sdk : sdks) {
            String path = sdk.getHomePath();
            // SDKs without a home path are skipped, since the path is the map key.
            if (path == null) continue;
            if (RbenvGemsetManager.isGemsetSdk(sdk)) {
                addUsage(rbenvSdkToGemsets, path, hasGems(sdk));
            }
            // This is not an else branch, so an SDK that passes both checks is counted in both
            // maps.
            if(RVMSupportUtil.getGemsetName(sdk) != null) {
                addUsage(rvmSdkToGemsets, path, hasGems(sdk));
            }
        }
        HashSet<MetricEvent> usageDescriptors = new HashSet<>();
        // Only the map values are averaged; the keys just group SDKs.
        usageDescriptors.add(getAverage("rbenv", rbenvSdkToGemsets.values()));
        usageDescriptors.add(getAverage("rvm", rvmSdkToGemsets.values()));
        return usageDescriptors;
    }

    private static MetricEvent getAverage(@NotNull String type, @NotNull Collection<Integer> collection) {
        // A path whose SDKs all lack gems still adds its 0 and lowers the average. For counts 2, 0
        // and 1 the average is 1.0, and an empty map gives 0 through orElse.
        float gemsAverage = (float) collection.stream().mapToInt(count -> count).average().orElse(0);
        @NotNull FeatureUsageData data = new FeatureUsageData().addData("type", type).addData("average", gemsAverage);
        return MetricEventFactoryKt.newMetric("gemset", data);
    }

    private static boolean hasGems(@NotNull Sdk sdk) {
        // An SDK with an empty RbConfig is treated as having no gems, without looking at the disk.
        if (RbConfig.notNullFrom(sdk).isEmpty()) {
            return false;
        }
        Set<String> urls = GemUtil.determineGemUrlsForSDK(sdk);
        for (String current : urls) {
            try {
                // Each gem URL is turned into a local file path before the directory is opened.
                Path dir = Paths.get(VfsUtilCore.urlToPath(current));
                // A missing directory is skipped and the next URL is tried.
                if (dir.toFile().exists()) {
                    // an empty gem directory doesn't count, the next one is checked
                    try (DirectoryStream<Path> paths = Files.newDirectoryStream(dir)) {
                        if (paths.iterator().hasNext()) {
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                // Any I/O failure while listing a directory logs a warning and ends the check with
                // false, without trying the remaining URLs.
                LOG.warn(e);
                return false;
            }
        }
        return false;
    }

    /**
     * A path whose SDKs all lack gems still gets an entry of 0, and that entry counts in the
     * average.
     */
    private static void addUsage(@NotNull Map<String, Integer> usages, @NotNull String name, boolean hasGems) {
        // A hit increments the path's count and a miss keeps it. For example, hits true, true, false
        // give 2, and false, true give 1.
        usages.put(name, usages.getOrDefault(name, 0) + (hasGems ? 1 : 0));
    }
}
