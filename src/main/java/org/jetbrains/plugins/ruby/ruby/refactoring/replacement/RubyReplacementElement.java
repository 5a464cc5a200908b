/*
 * Represents a whole selected expression for introduce refactorings. Occurrences are found once in
 * the search scope and cached. The declaration text is built from the expression's own text.
 * Replacement puts the new name over the selected expression or over every cached occurrence.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.replacement;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

/**
 * A whole expression to take out; its occurrences are the equal expressions in the scope.
 */
public class RubyReplacementElement extends RubyReplacementBase {
  @NotNull
  private final RPsiElement myExpression;
  @Nullable
  private List<PsiElement> myOccurrences;

  public RubyReplacementElement(@NotNull PsiElement element, @NotNull RPsiElement expression, @Nullable RPsiElement searchScope) {
    super(element, searchScope);
    myExpression = expression;
  }

  /**
   * Null for the target of an assignment, whose value would change.
   */
  @Override
  @Nullable
  public RPsiElement getExpression() {
    // In "x = 1", selecting x gives null and selecting 1 gives the expression.
    return RAssignmentExpressionNavigator.getAssignmentByLeftPart(myExpression) != null ? null : myExpression;
  }

  @Override
  @NotNull
  public List<PsiElement> getOccurrences() {
    // The list is computed once; later calls return the same list even if the tree has changed, so
    // replacement checks isValid.
    if (myOccurrences == null) {
      List<PsiElement> occurrences = new ArrayList<>();
      occurrences.add(myExpression);
      for (PsiElement occurrence : RubyRefactoringUtil.getOccurrences(myExpression, mySearchScope)) {
        // The selected expression is added first and skipped if the search returns it too, so it
        // appears exactly once, at index 0.
        if (occurrence != myExpression) occurrences.add(occurrence);
      }
      myOccurrences = occurrences;
    }
    return myOccurrences;
  }

  /**
   * A list of values (a, b) becomes an array unless a list may stand there.
   */
  @Override
  @NotNull
  public String getExtractedText(@NotNull String name, boolean isNamedParameter, boolean isListAllowed) {
    String value = myExpression.getText();
    if (myExpression instanceof RListOfExpressions && !isListAllowed) {
      // For the list "1, 2" with lists not allowed and the name x, the declaration becomes "x =
      // [1, 2]".
      value = "[" + value + "]";
    }
    return declaration(name, value, isNamedParameter);
  }

  @Override
  public void replaceOccurrences(@NotNull Project project, @NotNull String name, boolean replaceAll) {
    // Without replaceAll, only the selected expression is replaced and the occurrence search is
    // never run.
    List<PsiElement> occurrences = replaceAll ? getOccurrences() : List.of(myExpression);
    for (PsiElement occurrence : occurrences) {
      // Replacing one occurrence can invalidate another, for example one nested inside it, so
      // invalid elements are skipped.
      if (occurrence.isValid()) {
        RefactoringPsiHelper.replaceExpressionWithText(project, occurrence, name);
      }
    }
  }
}
