/*
 * Base for pluggable strategies that describe how a module's gems are managed, registered through
 * an extension point. Subclasses decide which modules they apply to and may override dependency
 * resolution, the missing-gems check, installation and the warning text. DEFAULT applies to every
 * module and keeps all base behavior.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.util.DefaultGemDependencyResolver;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;

public abstract class GemInfrastructure {

  static final ExtensionPointName<GemInfrastructure> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.gem.module.gemInfrastructure");

  /**
   * Fallback whose isApplicable returns true for any module, so it can serve modules that no
   * registered infrastructure claims.
   */
  public static final GemInfrastructure DEFAULT = new Default();

  public abstract boolean isApplicable(Module module);

  public GemDependencyResolver getDependencyResolver(@NotNull Module module, Collection<GemInfo> sdkGems, Set<GemDependency> dependencies) {
    return new DefaultGemDependencyResolver(sdkGems, dependencies);
  }

  @Nullable
  public Boolean hasMissingGems(Sdk sdk, Module module, boolean inspectionMode) {
    // Null means this infrastructure gives no answer, as opposed to a definite true or false.
    return null;
  }

  protected void runInstall(Module module, Sdk sdk, Collection<GemDependency> missingGems, Runnable callback) {
    // Starts a background install of the missing gems for the given SDK and module, handing the
    // callback on to GemInstallUtil.
    GemInstallUtil.installAndAddGemsInBackground(sdk, module, missingGems, true, false, callback, new HashMap<>());
  }

  public String getMissingGemMessage(Module module) {
    return RBundle.message("gems.not.activated");
  }

  private static class Default extends GemInfrastructure {
    @Override
    public boolean isApplicable(Module module) {
      return true;
    }
  }

}
