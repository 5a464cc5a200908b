package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension that names the kind of a Ruby element (for the usage view) that the built-in rules
 * do not know.
 */
public interface RubyElementNameAndDescriptionProvider {
  /**
   * The id must match the extension point declared in the plugin descriptor, or no provider is
   * found.
   */
  ExtensionPointName<RubyElementNameAndDescriptionProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.elementNameAndDescriptionProvider");

  /**
   * The kind of the element ("method", "route", ...), or null if this provider does not know it.
   */
  @Nullable
  String getType(@NotNull PsiElement element);
}
