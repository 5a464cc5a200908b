package org.jetbrains.plugins.ruby.cucumber;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.run.CucumberRunCommandLineState;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunCommandLineModifierProvider;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * When Cucumber is attached to a rake run, the features that rake starts report to the test
 * runner console: the formatter (with scenario outlines expanded) is added to the user's
 * CUCUMBER_OPTS, which Cucumber's rake tasks pass on.
 */
public class CucumberRakeRunCommandLineModifierProvider implements RakeRunCommandLineModifierProvider {
  @Override
  public void processCommandLine(@NotNull final List<? extends SupportedTestFramework> attachedTestFrameworks,
                                 @NotNull final Map<String, String> envMap) {
    // The environment is left untouched unless Cucumber is among the attached frameworks.
    if (!attachedTestFrameworks.contains(SupportedTestFramework.CUCUMBER)) {
      return;
    }
    // The format key must come directly before the formatter class. The expand key follows them.
    // The parts are joined by single spaces.
    final String formatterOptions = CucumberRunCommandLineState.CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY + " " +
                                    CucumberRunCommandLineState.CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS + " " +
                                    CucumberRunCommandLineState.CUCUMBER_RUNNER_OPTIONS_EXPAND_KEY;
    // The options are merged into any CUCUMBER_OPTS value already in the map, so the user's own
    // options stay.
    RakeRunConfigurationUtil.mergeWithCurrentOPTs(envMap, formatterOptions, CucumberUtil.CUCUMBER_OPTS_ENV_KEY);
  }
}
