/*
 * Reports one fixed gem name as deprecated in favour of another: a subclass passes both names to
 * the constructor, isDeprecated matches on the name alone, the warning names the replacement, and
 * no quick fixes are offered unless a subclass overrides getQuickFixes.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

/**
 * A gem that another gem replaces, whatever version the Gemfile asks for.
 */
public abstract class BaseDeprecatedGemProvider implements DeprecatedGemProvider {
  @NotNull private final String myDeprecatedGemName;
  @NotNull private final String myReplacementGemName;

  protected BaseDeprecatedGemProvider(@NotNull String deprecatedGemName, @NotNull String replacementGemName) {
    myDeprecatedGemName = deprecatedGemName;
    myReplacementGemName = replacementGemName;
  }

  @Override
  public boolean isDeprecated(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    // Exact, case-sensitive match; the dependency and its requested versions are ignored, so every
    // version of the gem is flagged.
    return myDeprecatedGemName.equals(gemName);
  }

  @NotNull
  @Override
  public String getWarningMessage(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    return "Gem '" + gemName + "' is deprecated, use '" + myReplacementGemName + "' instead";
  }

  @NotNull
  @Override
  public LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    return LocalQuickFix.EMPTY_ARRAY;
  }
}
