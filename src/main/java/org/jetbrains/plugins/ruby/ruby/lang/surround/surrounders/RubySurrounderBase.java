package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

/**
 * Surrounds the selected statements with a prefix and a suffix: the statement built from the text
 * replaces them, and the range that getTextRange picks in it is selected.
 */
public abstract class RubySurrounderBase implements Surrounder {

  /**
   * The range to select in the statement built around the selection; null for none.
   */
  @Nullable
  public abstract TextRange getTextRange(@NotNull RPsiElement element);

  @NotNull
  public abstract String getSurroundPrefix();

  @NotNull
  public String getSurroundSuffix() {
    return "\nend";
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement[] elements) {
    // surroundElements reads elements[0], so an empty selection is refused here.
    return elements.length > 0;
  }

  @Override
  @Nullable
  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement[] elements)
    throws IncorrectOperationException {
    final PsiElement first = elements[0];
    final PsiElement last = elements[elements.length - 1];
    final PsiElement parent = first.getParent();
    // The text runs from the first element's start to the last one's end, so whitespace and
    // comments between them are kept.
    final String selected = new TextRange(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset())
      .substring(first.getContainingFile().getText());
    final RPsiElement statement = RubyElementFactory.createElementFromText(first, getSurroundPrefix() + selected + getSurroundSuffix());
    // The new statement is inserted before first so it takes the selection's place; first must
    // still exist here as the anchor.
    final RPsiElement inserted = (RPsiElement)parent.addBefore(statement, first);
    // This removes first through last, so all the selected elements must be siblings under first's
    // parent.
    parent.deleteChildRange(first, last);
    return getTextRange(inserted);
  }
}
