/*
 * Intention whose menu text depends on the element under the caret. The availability check finds
 * that element, asks the subclass for its text and caches it, so getText returns whatever the last
 * check stored.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.base;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MutablyNamedIntention extends AbstractRubyIntention {
  private String myText = null;

  @NotNull
  @Override
  public final String getText() {
    // Before any check has stored text, an empty string is returned.
    return myText == null ? "" : myText;
  }

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }
    final PsiElement element = findMatchingElement(editor, file);
    if (element == null) {
      return false;
    }
    myText = getTextForElement(element);
    // A null text from the subclass means the element does not qualify.
    return myText != null;
  }

  @Nullable
  protected abstract String getTextForElement(@NotNull final PsiElement element);

  @Nullable
  protected abstract PsiElement findMatchingElement(Editor editor, @NotNull PsiFile file);
}
