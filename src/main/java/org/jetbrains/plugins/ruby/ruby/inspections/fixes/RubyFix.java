package org.jetbrains.plugins.ruby.ruby.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the Ruby quick fixes: the change is made by doFix, only while the problem's element is
 * still valid; a change the PSI refuses is logged.
 */
public abstract class RubyFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(RubyFix.class);

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element may have gone since the problem was highlighted. Then nothing is done.
    if (element == null || !element.isValid()) return;
    try {
      doFix(project, descriptor);
    }
    catch (IncorrectOperationException e) {
      // The failure is reported and the fix stops; the exception is not rethrown.
      LOG.error(e);
    }
  }

  protected abstract void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException;
}
