package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;

/**
 * PSI helpers of the refactorings: what the selection covers, where a declaration goes, and
 * replacing an expression by another.
 */
public final class RefactoringPsiHelper {
  private RefactoringPsiHelper() {
  }

  /**
   * The class, module or file that holds the element.
   */
  @Nullable
  public static RContainer getClassOrModuleOrFile(@Nullable PsiElement element) {
    // getParentOfType looks only at parents, so a class or module passed in yields its enclosing
    // container, not itself.
    PsiElement container = PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class, RFile.class);
    // A file has no such parent, so the file itself is taken.
    if (container == null && element instanceof RFile) container = element;
    return container instanceof RContainer ? (RContainer)container : null;
  }

  /**
   * The first and the last element of the selection, or of the caret's line when nothing is
   * selected, without the white space around them.
   */
  @NotNull
  public static Pair<PsiElement, PsiElement> getSelectedElements(@NotNull Editor editor, @NotNull PsiFile file) {
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.getSelectionStart();
    int end = selection.getSelectionEnd();
    // An empty selection widens to the whole caret line, excluding its line break.
    if (start == end) {
      CharSequence text = editor.getDocument().getCharsSequence();
      while (start > 0 && text.charAt(start - 1) != '\n') start--;
      while (end < text.length() && text.charAt(end) != '\n') end++;
    }
    PsiElement first = file.findElementAt(start);
    // White space is skipped inward from both ends, but never past the other end of the range.
    while (first instanceof PsiWhiteSpace && first.getTextRange().getEndOffset() < end) {
      first = file.findElementAt(first.getTextRange().getEndOffset());
    }
    // End is exclusive, so the last character is at end - 1. The max keeps an empty range from
    // looking before start. Either element may be null at the end of the text.
    PsiElement last = file.findElementAt(Math.max(start, end - 1));
    while (last instanceof PsiWhiteSpace && last.getTextRange().getStartOffset() > start) {
      last = file.findElementAt(last.getTextRange().getStartOffset() - 1);
    }
    return Pair.create(first, last);
  }

  /**
   * The smallest expression that covers both elements exactly, or the message of why there is
   * none (an empty message when the selection covers no whole expression).
   */
  @Nullable
  public static Object getSelectedExpression(@NotNull Project project,
                                             @NotNull PsiFile file,
                                             @Nullable PsiElement first,
                                             @Nullable PsiElement last,
                                             boolean checkCanExtract,
                                             @Nullable String helpId) {
    // Results: null for missing elements, a String for an error (empty when nothing matches), or
    // the matching expression. Callers must test the type.
    if (first == null || last == null) return null;
    int start = first.getTextRange().getStartOffset();
    int end = last.getTextRange().getEndOffset();
    PsiElement common = PsiTreeUtil.findCommonParent(first, last);
    // Climbs from the common parent until an expression covers exactly the elements' range.
    while (common != null && !(common instanceof PsiFile)) {
      // Statement lists are climbed through, never returned.
      if (common instanceof RExpression && !(common instanceof RCompoundStatement)) {
        if (common.getTextRange().getStartOffset() == start && common.getTextRange().getEndOffset() == end) {
          if (!checkCanExtract) return common;
          String error = checkCanExtract((RExpression)common, true, helpId);
          return error != null ? error : common;
        }
        // Once an expression reaches beyond the range, no ancestor can match it exactly.
        // Non-expression nodes do not stop the climb.
        if (common.getTextRange().getStartOffset() < start || common.getTextRange().getEndOffset() > end) break;
      }
      common = common.getParent();
    }
    return "";
  }

  /**
   * Why the expression cannot be extracted, or null when it can: it must not be the target of an
   * assignment, nor hold the whole statement list.
   */
  @Nullable
  public static String checkCanExtract(@NotNull RExpression expression, boolean checkAssignment, @Nullable String helpId) {
    if (expression instanceof RCompoundStatement) {
      return RBundle.message("refactoring.introduce.selection.error");
    }
    // The left side of an assignment cannot be replaced by a new variable.
    if (checkAssignment && RAssignmentExpressionNavigator.getAssignmentByLeftPart(expression) != null) {
      return RBundle.message("refactoring.introduce.variable.changed.error");
    }
    return null;
  }

  /**
   * Puts the new element in the place of the expression.
   */
  @NotNull
  public static PsiElement replaceExpression(@NotNull Project project, @NotNull PsiElement expression, @NotNull PsiElement newElement) {
    // The returned element is the one now in the tree, and it is this one, not newElement, that
    // callers must use.
    return expression.replace(newElement);
  }

  /**
   * Puts the expression that the text parses to in the place of the expression.
   */
  @NotNull
  public static PsiElement replaceExpressionWithText(@NotNull Project project, @NotNull PsiElement expression, @NotNull String text) {
    // The text is parsed in the context of the expression it replaces.
    RPsiElement newElement = RubyElementFactory.createElementFromText(expression, text);
    return expression.replace(newElement);
  }

  /**
   * Adds the elements at the end of the body of the class or module that holds the anchor (or of
   * its file), each on its own line; returns the added copies.
   */
  @NotNull
  public static List<? extends PsiElement> insertElements(@NotNull PsiElement anchor, @NotNull List<? extends PsiElement> elements) {
    // The anchor itself counts when it is a container, because getClassOrModuleOrFile looks only
    // at its parents.
    RContainer container = anchor instanceof RClass || anchor instanceof RModule || anchor instanceof RFile
                           ? (RContainer)anchor
                           : getClassOrModuleOrFile(anchor);
    List<PsiElement> result = new ArrayList<>();
    if (container == null) return result;
    RCompoundStatement body = container.getCompoundStatement();
    // A container without a body statement list receives the elements directly.
    PsiElement parent = body != null ? body : container;
    PsiElement last = parent.getLastChild();
    for (PsiElement element : elements) {
      // Each element is added after the previous added copy, so the elements keep their order; the
      // copies are what the method returns.
      PsiElement added = last != null ? parent.addAfter(element, last) : parent.add(element);
      result.add(added);
      last = added;
    }
    return result;
  }
}
