/*
 * Contract for deciding whether a Gemfile gem is deprecated and what to show for it; each method
 * gets the gem's name and its declared dependency, which may be null.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

/**
 * Tells which gems of a Gemfile are deprecated, why, and how to replace them.
 */
public interface DeprecatedGemProvider {
  /**
   * Implementations are registered with the platform under this extension point name.
   */
  ExtensionPointName<DeprecatedGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.deprecatedGemProvider");

  boolean isDeprecated(@NotNull String gemName, @Nullable GemDependency gemDependency);

  @NotNull
  String getWarningMessage(@NotNull String gemName, @Nullable GemDependency gemDependency);

  @NotNull
  LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency gemDependency);
}
