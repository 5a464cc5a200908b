package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RubyExtractMethodUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

/**
 * Extracts the selected Ruby code (the caret's line when nothing is selected) into a new method.
 * A selection that is one expression inside a statement is extracted as an expression; whole
 * statements are extracted as statements. The helper generates the code.
 */
public class RubyExtractMethodHandler implements RefactoringActionHandler {
  public static final String DIALOG_TITLE = RefactoringBundle.message("extract.method.title");
  private static final String HELP_ID = "refactoring.extractMethod";

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Without an editor there is no selection; files other than Ruby ones are ignored without a
    // message.
    if (editor == null || !(file instanceof RFile)) return;
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) return;

    Pair<PsiElement, PsiElement> selected = RefactoringPsiHelper.getSelectedElements(editor, file);
    PsiElement first = selected.first;
    PsiElement last = selected.second;
    // Both ends must be found, with the first not after the last.
    if (first == null || last == null || !RubyPsiUtil.isBefore(first, last)) {
      errorCannotPerformRefactoring(project, editor);
      return;
    }

    // One expression that is not a statement of its own: it gets a call in its place.
    Object selectedExpression = RefactoringPsiHelper.getSelectedExpression(project, file, first, last, false, HELP_ID);
    // An expression whose parent is a statement list is a statement of its own and takes the
    // statement path below.
    if (selectedExpression instanceof RExpression && !(((RExpression)selectedExpression).getParent() instanceof RCompoundStatement)) {
      RPsiElement expression = (RPsiElement)selectedExpression;
      CodeFragment fragment = createFragment(project, editor, expression, expression);
      // createFragment has already shown why the code cannot be extracted.
      if (fragment == null) return;
      // The feature counts as used only once there is a valid fragment.
      FeatureUsageTracker.getInstance().triggerFeatureUsed(getHelper().getFeatureId());
      getHelper().handleExtractFromExpression(project, editor, fragment, expression);
      return;
    }

    Pair<RPsiElement, RPsiElement> statements = findStatements(first, last);
    // Subclasses may refuse some statements through checkAvailableForStatements.
    if (statements == null || !checkAvailableForStatements(statements)) {
      errorCannotPerformRefactoring(project, editor);
      return;
    }
    CodeFragment fragment = createFragment(project, editor, statements.first, statements.second);
    if (fragment == null) return;
    FeatureUsageTracker.getInstance().triggerFeatureUsed(getHelper().getFeatureId());
    getHelper().handleExtractFromStatements(project, editor, fragment, statements.first, statements.second);
  }

  /**
   * Extracts the code from the first element to the last (a line end after it left out), selected in
   * the data context's editor.
   */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (editor == null || elements.length == 0) return;
    int start = elements[0].getTextRange().getStartOffset();
    int end = elements[elements.length - 1].getTextRange().getEndOffset();
    while (end > start && Character.isWhitespace(editor.getDocument().getCharsSequence().charAt(end - 1))) end--;
    editor.getSelectionModel().setSelection(start, end);
    // The file of the first element is the one edited.
    invoke(project, editor, elements[0].getContainingFile(), dataContext);
  }

  /**
   * The first and last statements of one statement list that hold the selection's ends.
   */
  @Nullable
  private static Pair<RPsiElement, RPsiElement> findStatements(@NotNull PsiElement first, @NotNull PsiElement last) {
    PsiElement common = PsiTreeUtil.findCommonParent(first, last);
    // The common parent may be the statement list itself; otherwise the nearest one above it.
    RCompoundStatement compoundStatement = common instanceof RCompoundStatement
                                           ? (RCompoundStatement)common
                                           : PsiTreeUtil.getParentOfType(common, RCompoundStatement.class);
    RPsiElement statement1 = RubyPsiUtil.getStatement(compoundStatement, first);
    RPsiElement statement2 = RubyPsiUtil.getStatement(compoundStatement, last);
    if (statement1 == null || statement2 == null) return null;
    // The selection must hold the statements whole, not cut into them.
    if (first.getTextRange().getStartOffset() > statement1.getTextRange().getStartOffset() ||
        last.getTextRange().getEndOffset() < statement2.getTextRange().getEndOffset()) {
      return null;
    }
    return Pair.create(statement1, statement2);
  }

  /**
   * The variables flowing in and out of the code, or null after showing why it cannot be
   * extracted.
   */
  @Nullable
  private CodeFragment createFragment(@NotNull Project project, @NotNull Editor editor,
                                      @NotNull RPsiElement start, @NotNull RPsiElement end) {
    ScopeHolder holder = ScopeUtil.findScopeHolder(start);
    if (holder == null) {
      errorCannotPerformRefactoring(project, editor);
      return null;
    }
    Object fragment = RubyExtractMethodUtil.createCodeFragment(holder, start, end);
    // A String is the reason the code cannot be extracted, shown as a hint.
    if (fragment instanceof String) {
      CommonRefactoringUtil.showErrorHint(project, editor, (String)fragment, DIALOG_TITLE, HELP_ID);
      return null;
    }
    return (CodeFragment)fragment;
  }

  /**
   * Whether the selected statements may be extracted; every statement may by default.
   */
  protected boolean checkAvailableForStatements(@NotNull Pair<RPsiElement, RPsiElement> statements) {
    // Subclasses override this to refuse statements they cannot extract.
    return true;
  }

  protected void errorCannotPerformRefactoring(@NotNull Project project, Editor editor) {
    CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.message("cannot.perform.refactoring"), DIALOG_TITLE, HELP_ID);
  }

  @NotNull
  protected RubyExtractMethodHelperBase getHelper() {
    // Subclasses give another helper to generate different code.
    return RubyExtractMethodHelper.HELPER;
  }
}
