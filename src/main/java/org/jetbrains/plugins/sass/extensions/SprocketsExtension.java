/*
 * Registers the sprockets gem, version 2.5.0 or later, as a Sass extension whose functions come
 * from two Ruby modules.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;

public class SprocketsExtension extends GemSassExtension {
  private static final HashSet<String> APPROPRIATE_RUBY_MODULES = ContainerUtil.newHashSet("Sprockets::SassFunctions", "Sprockets::SassProcessor::Functions");

  @Override
  public String getName() {
    return "sprockets";
  }

  @NotNull
  @Override
  public Collection<String> getRubyModulesWithFunctionExtensions() {
    return APPROPRIATE_RUBY_MODULES;
  }

  @Override
  protected GemDependency getDependency() {
    // Uses getName() as the gem name, so the extension name and the gem dependency always name the
    // same gem.
    return GemDependency.create(getName(), ">=2.5.0");
  }
}
