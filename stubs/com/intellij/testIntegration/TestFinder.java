// Stand-in for the host platform's com.intellij.testIntegration.TestFinder.
package com.intellij.testIntegration;

import com.intellij.psi.PsiElement;

import java.util.Collection;

/** Finds the tests of code and the code of tests (registered as com.intellij.testFinder). */
public interface TestFinder {
  PsiElement findSourceElement(PsiElement from);

  Collection<PsiElement> findTestsForClass(PsiElement element);

  Collection<PsiElement> findClassesForTest(PsiElement element);

  boolean isTest(PsiElement element);
}
