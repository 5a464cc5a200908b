/*
 * Holds the Puppet values of the generator on top of the Ruby project settings: the user name and
 * module name typed into the form, and a lookup of the puppet gem version in the selected SDK.
 */
package com.intellij.lang.puppet.ide.project;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;

public class PuppetProjectGeneratorSettings extends RubyProjectSettings {
  /**
   * Both names start empty and are never null, so getFullQualifiedName yields at least "-".
   */
  @NotNull
  private String myUsername = "";
  @NotNull
  private String myModuleName = "";

  @NotNull
  public String getUsername() {
    return myUsername;
  }

  /**
   * Joins the two names with a dash; for example, user "foo" and module "bar" give "foo-bar".
   */
  @NotNull
  public String getFullQualifiedName() {
    return getUsername() + "-" + getModuleName();
  }

  public void setUsername(@NotNull String username) {
    myUsername = username;
  }

  @NotNull
  public String getModuleName() {
    return myModuleName;
  }

  public void setModuleName(@NotNull String moduleName) {
    myModuleName = moduleName;
  }

  @Nullable
  public Sdk getEffectiveSdk() {
    return getSdk();
  }

  /**
   * Returns null when there is no SDK, when the SDK is not a Ruby SDK, or when no puppet gem is
   * found in it.
   */
  @Nullable
  public String getPuppetVersion() {
    final Sdk sdk = getEffectiveSdk();
    if (sdk != null && sdk.getSdkType() instanceof RubySdkType) {
      final GemInfo puppetGem = GemSearchUtil.findGem(null, sdk, "puppet");
      return puppetGem == null ? null : puppetGem.getVersion();
    }
    return null;
  }
}
