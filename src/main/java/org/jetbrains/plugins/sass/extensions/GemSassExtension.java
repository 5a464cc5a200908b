/*
 * Base for Sass extensions shipped as Ruby gems. An extension is available only in a Ruby module
 * where a gem matching `getDependency` is found. By default it contributes no custom functions and
 * no stylesheet roots, and the dependency matches any version of the gem named after the
 * extension.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public abstract class GemSassExtension extends SassExtension {
  @Override
  protected boolean isAvailableInModule(@NotNull final Module module) {
    if (!RModuleUtil.getInstance().isRubyModule(module))
      return false;
    final GemDependency dependency = getDependency();
    // Subclasses that override `getDependency` must return a non-null value, or this assertion
    // fails when assertions are enabled.
    assert dependency != null;
    return GemSearchUtil.findGem(module, dependency) != null;
  }

  @Nullable
  protected GemDependency getDependency() {
    // Any version of the gem whose name equals `getName()` counts as a match.
    return GemDependency.any(getName());
  }

  @NotNull
  @Override
  public Collection<SassExtensionFunctionInfo> getCustomFunctions() {
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public SassExtensionFunctionInfo findCustomFunctionByName(@NotNull String name) {
    return null;
  }

  @NotNull
  @Override
  public Collection<? extends VirtualFile> getStylesheetsRoots(@NotNull Module module) {
    return Collections.emptyList();
  }
}
