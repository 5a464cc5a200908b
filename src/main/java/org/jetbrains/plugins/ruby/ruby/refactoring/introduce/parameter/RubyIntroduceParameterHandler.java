/*
 * Runs the Ruby introduce parameter refactoring for the expression at the caret. performAction
 * rejects carets outside a method, methods whose argument list has parse errors and methods that
 * accept no argument type, and then defers to the base handler. performActionOnElement either runs
 * the refactoring at once with a given name and myType, or opens a RubyIntroduceParameterDialog to
 * collect the name, type and replace-all choice. In both paths a RubyIntroduceParameterProcessor
 * gets two callbacks: one that replaces the occurrences and one that builds the new argument
 * through createArgument, which also stores the chosen type in myType.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter;

import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.IntroduceValidator;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.replacement.RubyReplacementBase;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyIntroduceParameterHandler extends RubyIntroduceHandlerBase {
  /**
   * The type used when a name is passed in directly; setType and createArgument overwrite it.
   */
  private @NotNull ArgumentInfo.Type myType = ArgumentInfo.Type.PREDEFINED;
  public static final @NotNull String HELP_ID = "refactoring.introduceParameter";

  public void setType(@NotNull ArgumentInfo.Type type) {
    myType = type;
  }

  @Override
  protected String getHelpId() {
    return "refactoring.introduceParameter";
  }

  @Override
  protected String getTitle() {
    return RefactoringBundle.message("introduce.parameter.title");
  }

  @Override
  protected String getFeatureID() {
    return "refactoring.introduceParameter";
  }

  @Override
  protected boolean isSplatAllowed() {
    // This false flag is passed to createDeclaration and getExtractedText for the predefined and
    // keyword paths.
    return false;
  }

  @Override
  protected IntroduceValidator createValidator(PsiElement expression,
                                               List<PsiElement> occurences) {
    // Names are checked with the same validator as introduce variable.
    return new RubyIntroduceVariableHandler.MyValidator(expression, occurences);
  }

  @Override
  protected RPsiElement getSearchScope(PsiElement expression) {
    // Occurrences are searched within the enclosing method; the result is null when the expression
    // is not inside one.
    return (RPsiElement)PsiTreeUtil.getParentOfType(expression, RMethod.class);
  }

  @Override
  protected PsiElement insertDeclaration(String varName, PsiElement declaration, PsiElement tempDeclaration,
                                         List<PsiElement> occurences, boolean all) {
    // Nothing is inserted here; the new argument comes from the createArgument callback given to
    // the processor.
    return null;
  }

  @Override
  protected void performAction(Project project, Editor editor, PsiFile file, @Nullable String name, boolean replaceAll, int ignored) {
    CommonRefactoringUtil.checkReadOnlyStatus(project, file);
    // The method enclosing the caret is the one that will receive the new parameter.
    RMethod parentMethod = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RMethod.class);
    if (parentMethod == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.parameter.outside.method.error"), getTitle(), getHelpId());
      return;
    }
    if (parentMethod.getArgumentList() != null && PsiUtilCore.hasErrorElementChild(parentMethod.getArgumentList())) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.parameter.has.error.arguments"), getTitle(), getHelpId());
      return;
    }
    // The same list is computed again in performActionOnElement to fill the dialog's type options.
    List<ArgumentInfo.Type> allowedTypes = getAllowedTypes(parentMethod);
    if (allowedTypes.isEmpty()) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.introduce.parameter.no.acceptable.type"), getTitle(), getHelpId());
      return;
    }
    super.performAction(project, editor, file, name, replaceAll, ignored);
  }

  @Override
  protected void performActionOnElement(final Project project, final Editor editor, final RubyReplacementBase elementToReplace,
                                        final String name, final boolean replaceAll) {

    final RPsiElement expression = elementToReplace.getExpression();
    List<PsiElement> occurrences = elementToReplace.getOccurrences();

    if (name != null) {
      // With a name given, no dialog is shown: the replace callback uses that name and the
      // replaceAll flag, and the argument callback builds with the same name.
      RubyIntroduceParameterProcessor processor =
        new RubyIntroduceParameterProcessor(project, expression, () -> performReplace(project, null, elementToReplace, name, replaceAll),
                                            (type) -> createArgument(project, elementToReplace, name, type));
      processor.setArgumentOfType(myType, name);
      // Usages are found and the refactoring applied directly inside one write command.
      WriteCommandAction.runWriteCommandAction(project, () -> processor.performRefactoring(processor.findUsages()));
    }
    else {
      final IntroduceValidator validator = createValidator(expression, occurrences);
      final List<String> names = getSuggestedNames(expression, validator);

      final RMethod method = PsiTreeUtil.getParentOfType(elementToReplace.getElement(), RMethod.class);
      // Checks the element being replaced, not the caret position that performAction checked.
      assert method  != null : "Element is not in the method";

      // The callbacks need the dialog, which does not exist when they are built; they read it
      // through this Ref, which is filled right after construction.
      final Ref<RubyIntroduceParameterDialog> dialogRef = new Ref<>();
      RubyIntroduceParameterDialog dialog = new RubyIntroduceParameterDialog(
        project,
        expression,
        occurrences,
        validator,
        ArrayUtilRt.toStringArray(names),
        () -> {
          final RubyIntroduceParameterDialog dialog1 = dialogRef.get();
          performReplace(project, null, elementToReplace, dialog1.getName(), dialog1.doReplaceAllOccurrences());
        },
        type -> createArgument(project, elementToReplace, dialogRef.get().getName(), type),
        getAllowedTypes(method));

      dialogRef.set(dialog);

      // The dialog is shown through TransactionGuard.submitTransaction rather than called
      // directly.
      TransactionGuard.submitTransaction(project, () -> dialog.show());
    }
  }

  private RPsiElement createArgument(@NotNull Project project, @NotNull RubyReplacementBase elementToReplace,
                                     @NotNull String name, @NotNull ArgumentInfo.Type type) {
    RPsiElement result;
    // Storing the type here makes it the handler's default for the next direct run.
    myType = type;
    if (type == ArgumentInfo.Type.PREDEFINED) {
      result = createDeclaration(project, elementToReplace, name, isSplatAllowed());
    }
    else if (type == ArgumentInfo.Type.NAMED || type == ArgumentInfo.Type.KEYREQ) {
      // The extracted text is parsed as the argument list of a throwaway "def foo ...;end" at the
      // expression's language level, and its first argument becomes the result.
      String assignmentText = elementToReplace.getExtractedText(name, true, isSplatAllowed());
      LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(elementToReplace.getExpression());
      RMethod method = (RMethod)RubyElementFactory.createElementFromText(project, "def foo " + assignmentText + ";end", languageLevel);
      result = (RPsiElement)method.getArguments().get(0);
    }
    else {
      // The remaining types reuse createDeclaration, with splat allowed only for ARRAY, and take
      // the value side of the resulting assignment.
      RPsiElement declaration = createDeclaration(
        project,
        elementToReplace, name,
        type == ArgumentInfo.Type.ARRAY
      );
      result = ((RAssignmentExpression)declaration).getValue();
    }

    return result;
  }

  /**
   * Types are tried in enum declaration order; an empty result is what performAction reports as
   * having no acceptable type.
   */
  private static @NotNull List<ArgumentInfo.Type> getAllowedTypes(@NotNull RMethod method) {
    List<ArgumentInfo.Type> result = new ArrayList<>();
    for (ArgumentInfo.Type type : ArgumentInfo.Type.values()) {
      if (RubyPsiUtil.canInsertArgumentOfType(method, type)) {
        result.add(type);
      }
    }

    return result;
  }
}
