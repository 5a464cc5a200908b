/*
 * Finds the path of a test-unit runner script for a Ruby SDK and an optional module. It first
 * decides whether the script must come from the test-unit gem, using the Ruby 1.8 check, Rails
 * below 3.0 environment files and the Gemfile. It then resolves the script from the gem's lib
 * folder, from a JRuby stdlib directory, or from the SDK load-path roots. When nothing is found it
 * either returns null or throws ExecutionException.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class TC_RubySdkUtil {
  private final static Logger LOG = Logger.getInstance(TC_RubySdkUtil.class);
  /**
   * Both paths are relative, so they are resolved against a gem lib folder, a JRuby lib
   * subdirectory or an SDK root.
   */
  @NonNls public static final String AUTORUNNER_SCRIPT_PATH = "test/unit/autorunner.rb";
  @NonNls public static final String TESTRUNNERMEDIATOR_SCRIPT_PATH = "test/unit/ui/testrunnermediator.rb";

  private TC_RubySdkUtil() {}

  @Nullable
  public static String getSDKTestUnitAutoRunnerScriptPath(@NotNull final Sdk rubySdk, @Nullable Module module) throws ExecutionException {
    // Both public entry points pass true for allowMiniTestFramework.
    return getSdkTestUnitScript(rubySdk, module, AUTORUNNER_SCRIPT_PATH, true);
  }

  @Nullable
  public static String getSDKTestUnitTestRunnerMediatorScriptPath(@NotNull final Sdk rubySdk, @Nullable Module module) throws ExecutionException {
    return getSdkTestUnitScript(rubySdk, module, TESTRUNNERMEDIATOR_SCRIPT_PATH, true);
  }

  /**
   * Sets requiresOrUsesGem and testUnitGem first, then picks where to look for the script from
   * those two values.
   */
  @Nullable
  private static String getSdkTestUnitScript(Sdk rubySdk,
                                             @Nullable Module module,
                                             String scriptPath,
                                             boolean allowMiniTestFramework) throws ExecutionException {
    final boolean isRuby18 = RubySdkUtil.isRuby18(rubySdk);
    boolean requiresOrUsesGem;
    GemInfo testUnitGem;
    if (module == null) {
      testUnitGem = GemSearchUtil.findGem(null, rubySdk, "test-unit");
      // Without a module, the gem route is taken when the gem is found or the SDK is not 1.8. For
      // example, Ruby 1.8 with no gem gives false and goes on to the SDK-roots search.
      requiresOrUsesGem = testUnitGem != null || !isRuby18;
    } else {
      // The module's own gems are searched first; the module-plus-SDK lookup is only the fallback.
      testUnitGem = GemSearchUtil.findGem(module, "test-unit");
      if (testUnitGem == null) {
        testUnitGem = GemSearchUtil.findGem(module, rubySdk, "test-unit");
      }
      if (isRuby18) {
        // On 1.8 with Rails below 3.0, a mention in any environment config file is enough, and the
        // Gemfile is checked only if none of them mentions the gem.
        if (RailsUtil.isAttachedRails_Lower_3_0(module)) {
          boolean gemRegisteredInEnvironment = false;
          List<? extends RFile> envFiles = RailsUtil.getAllEnvironmentConfigFiles(module);
          for (RFile environmentFile : envFiles) {
            // check if 'test-unit' is required in one of the environment config files
            if (isTestUnitGemRequired(environmentFile, rubySdk)) {
              gemRegisteredInEnvironment = true;
              break;
            }
          }
          if (gemRegisteredInEnvironment) {
            requiresOrUsesGem = true;
          } else {
            // check if 'test-unit' was required in bundler
            RFile bundlerFile = BundlerUtil.getGemfilePsiFile(module);
            requiresOrUsesGem = bundlerFile != null && isTestUnitGemRequired(bundlerFile, rubySdk);
          }
        } else {
          RFile bundlerFile = BundlerUtil.getGemfilePsiFile(module);
          // With no Gemfile, gem use simply follows whether the gem was found.
          if (bundlerFile == null) {
            requiresOrUsesGem = testUnitGem != null;
          } else {
            requiresOrUsesGem = isTestUnitGemRequired(bundlerFile, rubySdk);
          }
        }
      } else {
        // Every non-1.8 branch sets the flag to true, so the later else branch is reached only on
        // 1.8.
        requiresOrUsesGem = true;
      }
    }
    if (requiresOrUsesGem) {
      if (testUnitGem == null) {
        if (JRubySdkUtil.isJRubySDK(rubySdk)) {
          // Joins the lib path, a version directory and the script. For JRuby 1.9 or later this
          // gives <lib>/ruby/stdlib/test/unit/autorunner.rb, otherwise
          // <lib>/ruby/1.8/test/unit/autorunner.rb.
          final String path = FileUtil.join(JRubySdkUtil.getLibPath(rubySdk),
                                            JRubySdkUtil.isJRubyGreaterEqual19(rubySdk) ? "ruby/stdlib" : "ruby/1.8",
                                            scriptPath);
          if (FileUtil.exists(path)) {
            return path;
          }
        }
        // A missing gem is an error on 1.8 or when the minitest fallback is disallowed; otherwise
        // control falls through and null is returned.
        if (isRuby18 || !allowMiniTestFramework) {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.test-unit.gem.not.attached",
                                                       ModuleGemInfrastructure.getInstance(module).getMissingGemMessage()));
        }
      } else {
        final VirtualFile libFolder = testUnitGem.getLibFolder();
        if (libFolder == null) {
          LOG.warn("Unable to find gem lib folder: " + testUnitGem + "; " + testUnitGem.getUrl());
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.gem.lib.not.found", rubySdk.getHomePath()));
        }
        // If the gem has no such file, the problem is only logged, and the method returns null at
        // the end.
        final VirtualFile scriptFile = libFolder.findFileByRelativePath(scriptPath);
        if (scriptFile != null) {
          return scriptFile.getPath();
        } else {
          LOG.warn("File '" + scriptPath + "' not found in '" +
                   "test-unit" + "' gem " + "of Ruby SDK with interpreter: '" + rubySdk.getHomePath() +
                   "'(" + RubySdkUtil.getRubySdkAdditionalData(rubySdk).getLanguageLevel() + ")");
        }
      }
    } else {
      assert (isRuby18);
      // suppressError is false here, so a script missing from every root raises ExecutionException
      // instead of returning null.
      return findScriptInRubySdkRoots(rubySdk, scriptPath, false);
    }
    return null;
  }

  @Nullable
  private static String findScriptInRubySdkRoots(@NotNull final Sdk rubySdk,
                                                 @NotNull String scriptRelativePath,
                                                 boolean suppressError) throws ExecutionException {
    // Roots are checked in the order getSdkRoots returns them, and the first root containing the
    // relative path wins.
    VirtualFile[] loadPathFiles = RubySdkUtil.getSdkRoots(rubySdk);
    for (VirtualFile file : loadPathFiles) {
      final VirtualFile scriptFile = file.findFileByRelativePath(scriptRelativePath);
      if (scriptFile != null) {
        return scriptFile.getPath();
      }
    }
    if (suppressError) {
      return null;
    }
    else {
      throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.script.not.found", scriptRelativePath, rubySdk.getHomePath()));
    }
  }

  private static boolean isTestUnitGemRequired(@NotNull RFile environmentConfigFile, @NotNull Sdk sdk) {
    // Serves both the Rails environment files and the Gemfile, checking only for the "test-unit"
    // gem.
    return BundlerUtil.isGemMentioned(environmentConfigFile, sdk, "test-unit");
  }
}
