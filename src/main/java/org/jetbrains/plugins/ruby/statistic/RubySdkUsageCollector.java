/*
 * Reports one "ruby_sdk" usage metric for each module that has a Ruby SDK with a non-empty
 * RbConfig. The metric carries a dotted version built from the config's MAJOR, MINOR and TEENY
 * entries, the install name, the version manager id and a host type. The host type tells local
 * SDKs apart from remote ones. Modules with no Ruby SDK, or whose config is empty, contribute an
 * empty set.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;

public class RubySdkUsageCollector extends ModuleUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    return "ruby.sdk.version";
  }

  @Override
  public int getVersion() {
    return 4;
  }

  @NotNull
  @Override
  protected Set<MetricEvent> getMetrics(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      return Collections.emptySet();
    }

    // notNullFrom yields a config object even when none is stored, so emptiness rather than null
    // is the signal that there is nothing to report.
    final RbConfig config = RbConfig.notNullFrom(sdk);
    if (config.isEmpty()) {
      return Collections.emptySet();
    }

    return Collections.singleton(MetricEventFactoryKt.newMetric(
        "ruby_sdk",
        new FeatureUsageData()
            .addVersionByString(computeVersionString(config))
            .addData("ruby_type", StringUtil.notNullize(config.get("RUBY_INSTALL_NAME"), "Missing"))
            .addData("version_manager", RubyVersionManagerHandler.notNullFrom(sdk).getId())
            .addData("host_type", computeHostType(sdk))
    ));
  }

  /**
   * Builds the longest dotted prefix available, stopping at the first missing part: MAJOR=2,
   * MINOR=7 and no TEENY gives "2.7"; a missing MAJOR gives null, since major itself is null at
   * that point.
   */
  @Nullable
  private static String computeVersionString(final RbConfig config) {
    final String major = config.get("MAJOR");
    if (major == null) return major;
    final String minor = config.get("MINOR");
    if (minor == null) return major;
    final String majorMinor = major + "." + minor;
    final String teeny = config.get("TEENY");
    if (teeny == null) return majorMinor;
    return majorMinor + "." + teeny;
  }

  @NotNull
  private static String computeHostType(@NotNull Sdk sdk) {
    // Remote SDK data yields its connection type name, or "Unknown Remote" when there is no type
    // and "Unnamed Remote" when the type has no name. Other data gives "Local", and no data gives
    // "Missing".
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    if (data instanceof RubyRemoteSdkAdditionalData) {
      final CredentialsType type = ((RubyRemoteSdkAdditionalData)data).getRemoteConnectionType();
      return type == null ? "Unknown Remote" : StringUtil.notNullize(type.getName(), "Unnamed Remote");
    } else {
      return data == null ? "Missing" : "Local";
    }
  }
}
