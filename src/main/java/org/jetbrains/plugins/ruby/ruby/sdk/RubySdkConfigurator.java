/*
 * Defines configurators, registered under an extension point, that build runners and initialize
 * Ruby SDKs of the kinds their supports method accepts. from picks the first registered
 * configurator that accepts the given additional data. initSdk fills the SDK's
 * RubySdkAdditionalData with the version, language level, the platform on Windows, and the gem
 * executable directory read from the RubyGems environment. It fails with
 * RubySdkConfigurationException when that environment is unusable.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemsEnvironment;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RunBundlerInstallQuickFix;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;

public abstract class RubySdkConfigurator {
  private static final Logger LOG = Logger.getInstance(RubySdkConfigurator.class);
  private static final ExtensionPointName<RubySdkConfigurator> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rubySdkConfigurator");

  /**
   * Decides whether this configurator handles the data. from relies on it, so when two
   * configurators accept the same data, the one later in extension order is never returned.
   */
  public abstract boolean supports(@NotNull SdkAdditionalData sdkAdditionalData);

  @NotNull
  public abstract RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData sdkAdditionalData,
                                                 @Nullable Module module);

  /**
   * Stores the version and language level before the gems environment is queried, so both stay set
   * even when a later step throws.
   */
  public void initSdk(@NotNull final Sdk sdk) throws RubySdkConfigurationException {
    final RubySdkAdditionalData rubySdkAdditionalData = RubySdkAdditionalData.notNullFrom(sdk);
    final String interpreterPath = rubySdkAdditionalData.getInterpreterPath(sdk);
    final String version = RubySdkType.getInstance().getVersionString(interpreterPath);

    rubySdkAdditionalData.setNormalizedVersionString(version);
    rubySdkAdditionalData.setLanguageLevel(RubyVersionUtil.extractLanguageLevelFromVersion(version));

    // The platform is read from the full version output only on Windows outside unit tests. A
    // failure there is logged, and initialization goes on without setting a platform.
    if (SystemInfo.isWindows && !ApplicationManager.getApplication().isUnitTestMode()) {
      try {
        final String fullVersion = RubyVersionUtil.getFullVersion(rubySdkAdditionalData.getRunner(null), interpreterPath, false);
        rubySdkAdditionalData.setPlatform(RubyVersionUtil.extractPlatformFromVersion(fullVersion));
      }
      catch (ExecutionException e) {
        LOG.error(e);
      }
    }

    final RubyGemsEnvironment gemsEnvironment = RubyGemsEnvironment.get(sdk);
    // An empty RubyGems environment aborts initialization before any gem paths are written.
    if (gemsEnvironment.isEmpty()) {
      throw new RubySdkConfigurationException("Could not get RubyGems environment for " + sdk);
    }

    final String executableDirectory = gemsEnvironment.getExecutableDirectory();
    if (StringUtil.isEmpty(executableDirectory)) {
      // The whole environment goes to the log at warn level, while the exception message only
      // points to the logs.
      LOG.warn("No EXECUTABLE DIRECTORY: " + gemsEnvironment);
      throw new RubySdkConfigurationException("No EXECUTABLE DIRECTORY in `gem env` response, see logs for more details");
    }

    rubySdkAdditionalData.setGemsBinDirectory(Objects.requireNonNull(executableDirectory));
    // Gem root URLs are reset to an empty list rather than kept from any earlier value.
    rubySdkAdditionalData.setGemsRootUrls(Collections.emptyList());
  }

  @NotNull
  public List<LocalQuickFix> getBundleInstallQuickFixes(@NotNull Sdk sdk, @NotNull Module module) {
    List<LocalQuickFix> result;
    result = Collections.singletonList(new RunBundlerInstallQuickFix(module));

    return result;
  }

  @NotNull
  public static RubySdkConfigurator from(SdkAdditionalData additionalData) {
    for (RubySdkConfigurator configurator : EP_NAME.getExtensionList()) {
      if (configurator.supports(additionalData)) {
        return configurator;
      }
    }

    throw new RuntimeException("Unable to find SdkConfigurator for " + additionalData);
  }
}
