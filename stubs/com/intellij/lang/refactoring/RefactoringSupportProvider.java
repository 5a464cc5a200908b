// Stand-in for the host platform's com.intellij.lang.refactoring.RefactoringSupportProvider.
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

/** The refactorings a language supports ("lang.refactoringSupport"). */
public abstract class RefactoringSupportProvider {
  public boolean isSafeDeleteAvailable(PsiElement element) {
    return false;
  }

  public boolean isInplaceRenameAvailable(PsiElement element, PsiElement context) {
    return false;
  }

  public RefactoringActionHandler getIntroduceVariableHandler() {
    return null;
  }

  public RefactoringActionHandler getExtractMethodHandler() {
    return null;
  }

  public RefactoringActionHandler getIntroduceConstantHandler() {
    return null;
  }

  public RefactoringActionHandler getIntroduceFieldHandler() {
    return null;
  }

  public RefactoringActionHandler getIntroduceParameterHandler() {
    return null;
  }

  public RefactoringActionHandler getPullUpHandler() {
    return null;
  }

  public RefactoringActionHandler getPushDownHandler() {
    return null;
  }

  public RefactoringActionHandler getExtractModuleHandler() {
    return null;
  }

  public RefactoringActionHandler getExtractSuperClassHandler() {
    return null;
  }
}
