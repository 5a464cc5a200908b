package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.extractMethod.SimpleMatch;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * What the extract refactorings share: the handler hands the selected expression or statements
 * over, and the helper generates the new code and puts a call in their place.
 */
public abstract class RubyExtractMethodHelperBase {

  protected abstract void handleExtractFromExpression(Project project, Editor editor, CodeFragment fragment, RPsiElement expression);

  protected abstract void handleExtractFromStatements(Project project, Editor editor, CodeFragment fragment,
                                                      RPsiElement startElement, RPsiElement endElement);

  @NotNull
  protected abstract String getFeatureId();

  /**
   * The siblings from the start element to the end element, both included, with the white space
   * and comments between them, so that their text keeps its layout.
   */
  @NotNull
  public static List<PsiElement> collectElements(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    List<PsiElement> result = new ArrayList<>();
    // Walks forward through the siblings, so the end must follow the start under the same parent.
    for (PsiElement element = startElement; element != null; element = element.getNextSibling()) {
      result.add(element);
      if (element == endElement) return result;
    }
    // The end is no later sibling of the start: only the start is taken.
    result.subList(1, result.size()).clear();
    return result;
  }

  /**
   * Puts the replacement in the place of the elements, which must be siblings in order; returns
   * the replacement as it now stands in the tree.
   */
  @NotNull
  public static PsiElement replaceElements(@NotNull List<? extends PsiElement> elements, @NotNull PsiElement replacement) {
    // The list must not be empty; get(0) throws on an empty one.
    PsiElement first = elements.get(0);
    PsiElement last = elements.get(elements.size() - 1);
    if (first == last) {
      // One element: replace returns the copy that now stands in its place.
      return first.replace(replacement);
    }
    PsiElement parent = first.getParent();
    // Added before the first element, then first to last deleted with all between them, so the
    // replacement takes the place of the whole range.
    PsiElement added = parent.addBefore(replacement, first);
    parent.deleteChildRange(first, last);
    // The copy added to the tree, not the replacement passed in.
    return added;
  }

  /**
   * Puts the replacement in the place of the matched duplicate.
   */
  @NotNull
  public static PsiElement replaceElements(@NotNull SimpleMatch match, @NotNull PsiElement replacement) {
    return replaceElements(collectElements(match.getStartElement(), match.getEndElement()), replacement);
  }

  /**
   * Selects the new call and puts the caret at its start.
   */
  protected static void setSelectionAndCaret(@NotNull Editor editor, @NotNull PsiElement element) {
    int start = element.getTextRange().getStartOffset();
    // The caret goes to the start before the selection is set.
    editor.getCaretModel().moveToOffset(start);
    editor.getSelectionModel().setSelection(start, element.getTextRange().getEndOffset());
  }
}
