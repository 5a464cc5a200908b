/*
 * Holds the string keys the rake-based test runner uses: the RSpec options parameter, environment
 * variable names for SDK runner script paths and RUBYLIB, the used-frameworks key, and the runner
 * mode key with its "idea" value.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import org.jetbrains.annotations.NonNls;

/**
 * @noinspection HardCodedStringLiteral
 */
public interface RakeRunnerConstants {
  @NonNls
  String RAKE_RSPEC_SPEC_OPTS_PARAM_NAME = "SPEC_OPTS";

  @NonNls
  String ORIGINAL_SDK_AUTORUNNER_PATH_KEY = "TEAMCIY_RAKE_TU_AUTORUNNER_PATH";
  @NonNls
  String ORIGINAL_SDK_TESTRUNNERMEDIATOR_PATH_KEY = "TEAMCITY_RAKE_TU_TESTRUNNERMADIATOR_PATH";
  @NonNls
  String RUBY19_SDK_MINITEST_RUNNER_PATH_KEY = "TC_RUBY19_SDK_MINITEST_RUNNER_PATH_KEY";
  @NonNls
  String RUBYLIB_ENVIRONMENT_VARIABLE = "RUBYLIB";

  @NonNls
  String RAKERUNNER_USED_FRAMEWORKS_KEY = "TEAMCITY_RAKE_RUNNER_USED_FRAMEWORKS";
  @NonNls
  String RAKERUNNER_MODE_KEY            = "TEAMCITY_RAKE_RUNNER_MODE";
  /**
   * Value paired with RAKERUNNER_MODE_KEY.
   */
  @NonNls
  String RAKERUNNER_MODE_IDEA           = "idea";
}
