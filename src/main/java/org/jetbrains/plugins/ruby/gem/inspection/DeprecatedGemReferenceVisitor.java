/*
 * Flags gem dependencies as deprecated by asking each registered DeprecatedGemProvider extension
 * about the gem. Each provider that reports the gem as deprecated supplies the warning text and
 * quick fixes.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class DeprecatedGemReferenceVisitor extends BaseGemfileGemRefVisitor {
  public DeprecatedGemReferenceVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  protected void registerProblem(PsiElement element, String message) {
    // LIKE_DEPRECATED makes the reported reference render as a deprecated symbol.
    super.registerProblem(element, message, ProblemHighlightType.LIKE_DEPRECATED);
  }

  @Override
  protected void inspectGemDependency(PsiElement element, @NotNull String gemName, GemDependency dependency, @NotNull RFile gemfile) {
    // Providers are not exclusive: if several report the same gem as deprecated, each registers
    // its own problem on the element.
    for (DeprecatedGemProvider provider : DeprecatedGemProvider.EP_NAME.getExtensions()) {
      if (provider.isDeprecated(gemName, dependency)) {
        LocalQuickFix[] quickFixes = provider.getQuickFixes(gemName, dependency);
        registerProblem(element, provider.getWarningMessage(gemName, dependency), quickFixes);
      }
    }
  }
}
