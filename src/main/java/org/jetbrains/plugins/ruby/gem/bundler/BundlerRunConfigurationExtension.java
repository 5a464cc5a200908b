/*
 * Adds Bundler handling to Ruby run configurations. BundleExecSettings are stored per
 * configuration under a fixed serialization id, edited in an editor titled Bundler, and checked
 * before launch. The extension is enabled when bundle exec is switched on or when a test-unit
 * load-path patch is required. patchCommandLine then hands the command line to a BundlerUtil
 * preprocessor built from the configuration's SDK and module. isTestUnitLoadPathPatchRequired
 * feeds both the enabling decision and the preprocessor.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunCommandLineState;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunConfiguration;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class BundlerRunConfigurationExtension extends RubyRunConfigurationExtension {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.bundler.BundlerRunConfigurationExtension");
  @NonNls private static final String ID = "BundlerRunConfigurationExtension";

  /**
   * When an alternative SDK is selected, a null module is passed, so BundlerUtil resolves bundler
   * from the SDK alone. The execution flag is forwarded unchanged.
   */
  @Nullable
  static <T extends AbstractRubyRunConfiguration> GemInfo getBundlerGem(T configuration, boolean execution) {
    return BundlerUtil.getBundlerGem(configuration.getSdk(),
                                     configuration.shouldUseAlternativeSdk() ? null : configuration.getModule(),
                                     execution);
  }

  @NotNull
  protected String getSerializationId() {
    return ID;
  }

  @Override
  protected void readExternal(@NotNull AbstractRubyRunConfiguration runConfiguration,
                              @NotNull Element element) throws InvalidDataException {
    // Settings parsed from the stored element are attached to the configuration. writeExternal
    // reads them back with getFrom, so both directions rely on the BundleExecSettings format.
    BundleExecSettings.putTo(runConfiguration, BundleExecSettings.readExternal(element));
  }

  @Override
  protected void writeExternal(@NotNull AbstractRubyRunConfiguration runConfiguration, @NotNull Element element) {
    BundleExecSettings.getFrom(runConfiguration).writeExternal(element);
  }

  @Override
  protected <T extends AbstractRubyRunConfiguration<?>> SettingsEditor<T> createEditor(@NotNull T configuration) {
    // The editor does not depend on the configuration passed in.
    return new BundlerExecSettingsEditor<>();
  }

  protected String getEditorTitle() {
    return "Bundler";
  }

  @Override
  public boolean isApplicableFor(@NotNull AbstractRubyRunConfiguration configuration) {
    return true;
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration applicableConfiguration, RunnerSettings runnerSettings) {
    final BundleExecSettings config = BundleExecSettings.getFrom(applicableConfiguration);
    if (config.isBundleExecEnabled) {
      return true;
    }

    // Without bundle exec, the extension stays enabled only if the test-unit load-path patch is
    // required.
    return isTestUnitLoadPathPatchRequired(applicableConfiguration);
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration,
                                  RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) throws ExecutionException {
    // Configurations that disallow a Bundler context are left untouched, even when isEnabledFor
    // returned true.
    if (!configuration.isBundlerContextAllowed()) return;

    // The preprocessor is chosen from the SDK, module, runner id, load-path patch flag and
    // alternative-SDK flag, and is then applied to cmdLine.
    BundlerUtil.getBundlerPreprocessor(configuration.getSdk(), configuration.getModule(), runnerId,
                                       isTestUnitLoadPathPatchRequired(configuration),
                                       configuration.shouldUseAlternativeSdk()).preprocess(cmdLine);
  }

  @Override
  protected void validateConfiguration(@NotNull AbstractRubyRunConfiguration configuration,
                                       final boolean isExecution) throws Exception {
    // The SDK is inspected first. A missing GemInfo and an invalid one are logged differently but
    // produce the same user message, and isExecution selects which kind of exception is raised.
    RunConfigurationUtil.inspectSDK(configuration, isExecution);
    final GemInfo bundler = getBundlerGem(configuration, isExecution);
    if (bundler == null || !bundler.isValid()) {
      if (bundler == null) {
        LOG.warn("GemInfo for 'bundler' not found");
      }
      else {
        LOG.warn("Not valid bundler: " + bundler.getUrl());
      }
      String msg = "Cannot find Bundler in " + RubySdkRenderer.getSdkText(configuration.getSdk()) + " SDK.";
      RunConfigurationUtil.throwExecutionOrRuntimeException(msg, isExecution);
    }
    // A Gemfile in the configuration's module is also required. Unlike getBundlerGem, this check
    // uses the module even when an alternative SDK is selected.
    if (!BundlerUtil.hasGemfile(configuration.getModule())) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("No Gemfile found", isExecution);
    }
  }

  @Override
  protected void extendCreatedConfiguration(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Location location) {
    // Emulation is considered only when the global auto-emulation option is not disabled. It uses
    // the module of the location the configuration was created from.
    if (!RubyVMOptions.isAutoBundlerEmulationDisabled()) {
      BundlerUtil.enableBundleEmulationIfNeeded(location.getModule(), configuration);
    }
  }

  @Override
  protected void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration configuration) {
    BundleExecSettings.putTo(configuration, new BundleExecSettings());
  }

  @Override
  protected void attachToProcess(@NotNull AbstractRubyRunConfiguration configuration,
                                 @NotNull ProcessHandler handler,
                                 RunnerSettings runnerSettings) {

  }

  public static <T extends AbstractRubyRunConfiguration<T>> boolean isTestUnitLoadPathPatchRequired(@NotNull final AbstractRubyRunConfiguration<T> configuration) {
    // Because && binds tighter than ||, this branch covers two cases: a test-unit configuration
    // with the GUI runner enabled, or a rake configuration with a test-unit-based framework
    // attached.
    if (configuration instanceof RTestUnitRunConfiguration && RTestUnitRunCommandLineState.isGUIRunnerEnabled((RTestUnitRunConfiguration)configuration) ||
        configuration instanceof RakeRunConfiguration &&
        SupportedTestFramework.containsTestUnitBasedFramework(((RakeRunConfiguration)configuration).getAttachedTestFrameworks())) {
      final Module module = configuration.getModule();
      // Both cases also need a module with the test-unit gem attached and a Gemfile. A null module
      // gives false.
      return module != null && TestUnitUtil.isTestUnitGemAttached(module) && BundlerUtil.hasGemfile(module);
    } else if (configuration instanceof SporkServerRunConfiguration) {
      final SupportedTestFramework testFramework = ((SporkServerRunConfiguration)configuration).getTestFramework();
      // Spork server configurations qualify by framework alone, SHOULDA or TEST_UNIT, with no
      // module or Gemfile check.
      return testFramework == SupportedTestFramework.SHOULDA || testFramework == SupportedTestFramework.TEST_UNIT;
    }

    return false;
  }
}
