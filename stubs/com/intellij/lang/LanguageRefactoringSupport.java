// Stand-in for the host platform's com.intellij.lang.LanguageRefactoringSupport.
package com.intellij.lang;

import com.intellij.lang.refactoring.RefactoringSupportProvider;

/** The refactoring support of each language ("lang.refactoringSupport"). */
public class LanguageRefactoringSupport extends LanguageExtension<RefactoringSupportProvider> {
  public static final LanguageRefactoringSupport INSTANCE = new LanguageRefactoringSupport();

  private LanguageRefactoringSupport() {
    super("com.intellij.lang.refactoringSupport", new RefactoringSupportProvider() {
    });
  }
}
