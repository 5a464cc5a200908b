/*
 * Prepares the environment variables a Rake process needs so that it loads the bundled
 * test-reporting patches. configureTestFrameworksSupport resolves the bundled runner directory
 * under /rb/testing through getRootPath and appends a per-framework patch subfolder to it. It maps
 * each local path to its remote form with the given path mapping settings and passes the RUBYLIB
 * value through successive prepend calls before storing it back. mergeWithCurrentOPTs separately
 * appends a runner init string to whichever options variable the caller names.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TC_RubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class RakeRunConfigurationUtil {
  private static final Logger LOG = Logger.getInstance(RakeRunConfigurationUtil.class);

  @NonNls private static final String TESTS_RUNNER_SRC_PATH = "/rb/testing";

  /**
   * Built with the platform separator so the suffixes join onto the root path as local file paths;
   * on Unix, for example, PATCH_FOLDER_BDD becomes "/patch/bdd".
   */
  @NonNls private static final String PATCH_FOLDER = File.separatorChar + "patch" + File.separatorChar;
  @NonNls private static final String PATCH_FOLDER_BDD = PATCH_FOLDER + "bdd";
  @NonNls private static final String PATCH_FOLDER_COMMON = PATCH_FOLDER + "common";
  @NonNls private static final String PATCH_FOLDER_TESTUNIT = PATCH_FOLDER + "testunit";

  @NotNull
  private static String getRootPath() throws ExecutionException {
    String basePath = RubyUtil.getScriptFullPath(TESTS_RUNNER_SRC_PATH);
    // A null result means the bundled scripts could not be located. It becomes an
    // ExecutionException, so each of the three patch getters, and through them the run
    // configuration, stops instead of building a path starting with "null".
    if (basePath == null) {
      String msg = "Could not find test runner src path";
      LOG.warn(msg);
      throw new ExecutionException("Could not find test runner src path");
    }

    return basePath;
  }

  @NotNull
  private static String getLoadPath_PatchRoot_Bdd() throws ExecutionException {
    final String s = getRootPath() + PATCH_FOLDER_BDD;

    return s;
  }

  @NotNull
  private static String getLoadPath_PatchRoot_Common() throws ExecutionException {
    final String s = getRootPath() + PATCH_FOLDER_COMMON;

    return s;
  }

  @NotNull
  private static String getLoadPath_PatchRoot_TestUnit() throws ExecutionException {
    final String s = getRootPath() + PATCH_FOLDER_TESTUNIT;

    return s;
  }

  //---------------------------------------------------------------------------------
  // RUBYLIB
  // RAKE_RUNNER_MODE
  // USED TEST FRAMEWORKs
  //---------------------------------------------------------------------------------
  public static void configureTestFrameworksSupport(@NotNull Map<String, String> envMap,
                                                    @NotNull Sdk sdk,
                                                    @Nullable Module module,
                                                    @NotNull List<SupportedTestFramework> attachedFrameworks,
                                                    @NotNull PathMappingSettings mappingSettings) throws ExecutionException {

    envMap.put("TEAMCITY_RAKE_RUNNER_MODE", "idea");

    // The SDK's system accessor is handed to every RUBYLIB prepend below.
    final RubySdkSystemAccessor accessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();

    // Starts from the caller's RUBYLIB so existing entries are kept; this is null when the
    // variable is unset.
    String rubyLib = envMap.get("RUBYLIB");

    if (!attachedFrameworks.isEmpty()) {
      if (SupportedTestFramework.containsTestUnitBasedFramework(attachedFrameworks)) {

        // teamcity-testunit reporter
        String loadPathPatch = mappingSettings.convertToRemote(getLoadPath_PatchRoot_TestUnit());
        // The patch directory is converted to its remote form first, so both RUBYLIB and the
        // reporter variable hold the path as the SDK's side sees it.
        rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, loadPathPatch);
        envMap.put("RUBYMINE_TESTUNIT_REPORTER", loadPathPatch);

        // The auto-runner and mediator paths are optional; each variable is set only when the SDK
        // yields a script path.
        final String autoRunnerPath = TC_RubySdkUtil.getSDKTestUnitAutoRunnerScriptPath(sdk, module);
        if (autoRunnerPath != null) {
          envMap.put("TEAMCIY_RAKE_TU_AUTORUNNER_PATH", mappingSettings.convertToRemote(autoRunnerPath));
        }

        final String mediatorPath = TC_RubySdkUtil.getSDKTestUnitTestRunnerMediatorScriptPath(sdk, module);
        if (mediatorPath != null) {
          envMap.put("TEAMCITY_RAKE_TU_TESTRUNNERMADIATOR_PATH", mappingSettings.convertToRemote(mediatorPath));
        }
      }

      // Test-unit-based and BDD frameworks can be attached together, in which case both patch
      // folders are added, test-unit first.
      if (SupportedTestFramework.containsBddFramework(attachedFrameworks)) {
        rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(getLoadPath_PatchRoot_Bdd()));
      }
    }

    // The common patch is added for every launch, even when no framework is attached, and its
    // prepend runs last.
    rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(getLoadPath_PatchRoot_Common()));

    // Written back even when the incoming RUBYLIB was null, because at least the common patch is
    // always present.
    envMap.put("RUBYLIB", rubyLib);

    //pass used frameworks to rake-runner
    envMap.put("TEAMCITY_RAKE_RUNNER_USED_FRAMEWORKS", SupportedTestFramework.serialize(attachedFrameworks));
  }

  public static void mergeWithCurrentOPTs(@NotNull Map<String, String> envMap,
                                          @NotNull String specRunnerInitString,
                                          @NotNull String envKey) {
    final String userSPEC_OPTS = envMap.get(envKey);
    // Keeps the user's options ahead of the runner's: with "--color" already set and an init
    // string "-r x", the result is "--color -r x"; with no entry, the init string alone.
    final String realSPEC_OPTS = userSPEC_OPTS == null ? specRunnerInitString : (userSPEC_OPTS + " " + specRunnerInitString);
    envMap.put(envKey, realSPEC_OPTS);
  }
}
