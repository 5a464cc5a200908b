/*
 * Describes the Sass helper functions of sass-rails gems older than 4.0.0.beta1, where each asset
 * kind gets a _path and a _url form. Completion reads the full list from getCustomFunctions, while
 * lookup by name rebuilds one matching entry and defers to the superclass for anything else. Both
 * paths build the same records: group "asset", empty arguments, source "sass-rails".
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

public class SassRailsOldVersionExtension extends GemSassExtension {
  private static final HashSet<String> APPROPRIATE_RUBY_MODULES = ContainerUtil.newHashSet("Sass::Rails::Helpers");

  /**
   * Asset kinds; each kind yields two functions, so these six give twelve completion entries, in
   * hash-set order.
   */
  private static final Set<String> MY_CUSTOM_FUNCTION = ContainerUtil.newHashSet("image", "video", "audio", "javascript", "stylesheet", "font");

  @Override
  public String getName() {
    return "sass-rails-old-version";
  }

  @Override
  protected GemDependency getDependency() {
    return GemDependency.create("sass-rails", "<4.0.0.beta1");
  }

  @Override
  @NotNull
  public Collection<SassExtensionFunctionInfo> getCustomFunctions() {
    Collection<SassExtensionFunctionInfo> result = new ArrayList<>();
    for (String name : MY_CUSTOM_FUNCTION) {
      result.add(new SassExtensionFunctionInfoImpl(name + "_path", "asset", "", "sass-rails", null));
      result.add(new SassExtensionFunctionInfoImpl(name + "_url", "asset", "", "sass-rails", null));
    }
    return result;
  }

  @Override
  @Nullable
  public SassExtensionFunctionInfo findCustomFunctionByName(@NotNull String name) {
    final List<String> split = StringUtil.split(name, "_");
    // Only names with exactly two underscore-separated parts qualify: "font_url" becomes [font,
    // url] and matches, while "image_path_x" or "audio" falls through to the superclass.
    if (split.size() == 2 && MY_CUSTOM_FUNCTION.contains(split.get(0))) {
      final String second = split.get(1);
      if ("path".equals(second)) {
        return new SassExtensionFunctionInfoImpl(split.get(0) + "_path", "asset", "", "sass-rails", null);
      } else if ("url".equals(second)) {
        return new SassExtensionFunctionInfoImpl(split.get(0) + "_url", "asset", "", "sass-rails", null);
      }
    }
    return super.findCustomFunctionByName(name);
  }

  @Override
  @NotNull
  public Collection<String> getRubyModulesWithFunctionExtensions() {
    return APPROPRIATE_RUBY_MODULES;
  }
}
