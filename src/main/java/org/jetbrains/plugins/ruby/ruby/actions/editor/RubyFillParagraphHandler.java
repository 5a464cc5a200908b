/*
 * Turns on the platform's fill-paragraph action for comments in Ruby files, with "# " as the
 * prefix of each rewrapped comment line.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.codeInsight.editorActions.fillParagraph.ParagraphFillHandler;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RubyFillParagraphHandler extends ParagraphFillHandler {

  @Override
  protected boolean isAvailableForElement(@Nullable final PsiElement element) {
    return element instanceof PsiComment;
  }

  @Override
  protected boolean isAvailableForFile(@Nullable final PsiFile psiFile) {
    return psiFile instanceof RFile;
  }

  @Override
  protected @NotNull String getPrefix(@NotNull final PsiElement element) {
    // Every element gets the same prefix, whatever the comment's existing indentation or marker
    // spacing.
    return "# ";
  }
}
