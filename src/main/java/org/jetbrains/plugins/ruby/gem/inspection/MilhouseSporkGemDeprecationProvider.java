/*
 * Deprecation provider for the milhouse-spork gem, passing that name and spork to the base
 * provider.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.ReplaceGemDependencyQuickFix;

public class MilhouseSporkGemDeprecationProvider extends BaseDeprecatedGemProvider {
  public MilhouseSporkGemDeprecationProvider() {
    super("milhouse-spork", "spork");
  }

  @NotNull
  @Override
  public LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    // gemDependency is not used, so the fix always targets spork with the fixed requirement >=
    // 0.9.0.rc9, whatever version was declared.
    return new LocalQuickFix[]{new ReplaceGemDependencyQuickFix(gemName, "spork", ">= 0.9.0.rc9")};
  }
}
