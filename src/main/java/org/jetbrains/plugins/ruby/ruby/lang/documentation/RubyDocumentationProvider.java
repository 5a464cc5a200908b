package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * Documentation of Ruby elements: a summary line for quick navigation, and the summary with the
 * element's comments for the documentation view.
 */
public class RubyDocumentationProvider implements DocumentationProvider {
  @Override
  @Nullable
  public String getQuickNavigateInfo(final PsiElement element, final PsiElement originalElement) {
    // Only Ruby elements get a summary, with their location; others get null.
    return element instanceof RPsiElement ? RubyHelpUtil.getSimpleInfo((RPsiElement)element, true) : null;
  }

  @Override
  @Nullable
  public String generateDoc(final PsiElement element, @Nullable final PsiElement originalElement) {
    if (!(element instanceof RPsiElement)) {
      return null;
    }
    // The cursor element, which may be null, is passed along with its covering Ruby element. The
    // text itself is built from the target.
    return RubyHelpUtil.getHelpByElement(originalElement, RubyPsiUtil.getCoveringRPsiElement(originalElement), (RPsiElement)element);
  }
}
