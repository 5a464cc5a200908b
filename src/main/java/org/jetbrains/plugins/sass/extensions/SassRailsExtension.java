/*
 * Sass extension for the `sass-rails` gem. It requires version 4.0.0.beta1 or later and reports
 * `Sprockets::SassFunctions` as the Ruby module that defines extra Sass functions.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;

public class SassRailsExtension extends GemSassExtension {
  /**
   * The same set instance is returned to every caller of `getRubyModulesWithFunctionExtensions`.
   */
  private static final HashSet<String> APPROPRIATE_RUBY_MODULES = ContainerUtil.newHashSet("Sprockets::SassFunctions");

  @Override
  public String getName() {
    return "sass-rails";
  }

  @Override
  protected GemDependency getDependency() {
    // Narrows the any-version default, so a module with a gem older than 4.0.0.beta1 does not make
    // this extension available.
    return GemDependency.create(getName(), ">=4.0.0.beta1");
  }

  @NotNull
  @Override
  public Collection<String> getRubyModulesWithFunctionExtensions() {
    return APPROPRIATE_RUBY_MODULES;
  }
}
