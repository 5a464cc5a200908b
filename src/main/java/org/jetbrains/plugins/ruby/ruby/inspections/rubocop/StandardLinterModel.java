/*
 * Singleton linter model that keeps the RuboCop model's behaviour but names the standard gem and
 * its standardrb script. It accepts only SDKs at Ruby 2.3 or newer, and a static helper installs
 * the gem into a given SDK.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubyVersionUtil;

public class StandardLinterModel extends RubocopLinterModel {

  public static final StandardLinterModel INSTANCE = new StandardLinterModel();

  private static final String STANDARD_GEM_NAME = "standard";
  private static final String STANDARD_GEM_SCRIPT_NAME = "standardrb";

  /**
   * The private constructor keeps INSTANCE as the only instance.
   */
  private StandardLinterModel() {
  }

  @Override
  @NotNull
  public String getGemName() {
    return STANDARD_GEM_NAME;
  }

  @Override
  public boolean isSdkCompatible(@NotNull Sdk sdk) {
    return RubyVersionUtil.isVersionGreaterOrEqual(sdk, "2.3");
  }

  @Override
  @NotNull
  public String getGemScriptName() {
    return STANDARD_GEM_SCRIPT_NAME;
  }

  public static void installStandard(@NotNull Sdk sdk) {
    // Passes the two null arguments unchanged to the inherited install routine on the shared
    // instance.
    INSTANCE.installToSdk(null, sdk, null);
  }
}
