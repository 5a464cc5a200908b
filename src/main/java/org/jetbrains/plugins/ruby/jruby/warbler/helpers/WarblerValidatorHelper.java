/*
 * Validates what the Warbler dialog needs. checkEnvironment returns the first failing check in a
 * fixed order: a JRuby SDK, then a valid rails gem, then a valid warbler gem. Each problem carries
 * a message, a fix title and the enum the controller uses to choose a fix; null means all checks
 * passed. checkConfig accepts the output file name only if the local file system considers it
 * valid.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.helpers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.StandardFileSystems;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerConfigProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblemEnum;

/**
 * Helper which performs some actions to validate configuration and environment
 */
public class WarblerValidatorHelper {
  /**
   * Not instantiable; all members are static.
   */
  private WarblerValidatorHelper() {
  }

  /**
   * The SDK is checked first because both gem lookups need it. Only one problem is reported per
   * call, so later problems surface only after earlier ones are fixed.
   */
  @Nullable
  public static WarblerEnvironmentProblem checkEnvironment(final @NotNull Module module) {
    final Sdk jrubySdk = ModuleRootManager.getInstance(module).getSdk();

    // The check uses the SDK name, not its type. For example, "JRuby-SDK" lowercases to
    // "jruby-sdk" and passes, while a missing SDK or one named "ruby-3" fails.
    if (jrubySdk == null || !StringUtil.toLowerCase(jrubySdk.getName()).contains("jruby")) {
      return new WarblerEnvironmentProblem(RBundle.message("warbler.validation.error.jruby.sdk.not.found"),
                                           RBundle.message("warbler.validation.error.jruby.sdk.not.found.fix.title"),
                                           WarblerEnvironmentProblemEnum.WRONG_SDK);
    }

    GemInfo railsGem = GemSearchUtil.findGem(module, jrubySdk, "rails");
    // A gem that is found but not valid is treated the same as a missing one.
    if (railsGem == null || !railsGem.isValid()) {
      return new WarblerEnvironmentProblem(RBundle.message("warbler.validation.error.rails.not.found"),
                                           RBundle.message("warbler.validation.error.rails.not.found.fix.title"),
                                           WarblerEnvironmentProblemEnum.RAILS_NOT_FOUND);
    }

    // Because rails is checked first, a module missing both gems reports RAILS_NOT_FOUND;
    // WARBLER_NOT_FOUND appears only once rails passes.
    GemInfo warblerGem = GemSearchUtil.findGem(module, jrubySdk, "warbler");
    if (warblerGem == null || !warblerGem.isValid()) {
      return new WarblerEnvironmentProblem(RBundle.message("warbler.validation.error.warbler.not.found"),
                                           RBundle.message("warbler.validation.error.warbler.not.found.fix.title"),
                                           WarblerEnvironmentProblemEnum.WARBLER_NOT_FOUND);
    }
    return null;
  }

  @Nullable
  public static WarblerConfigProblem checkConfig(final @NotNull WarblerConfigModel config) {
    // Only the file name is validated, using the local file system's naming rules.
    if (!StandardFileSystems.local().isValidName(config.getFileName())) {
      return new WarblerConfigProblem(RBundle.message("warbler.validation.error.fileName"));
    }
    return null;
  }
}
