/*
 * Contract for test-framework navigation: each implementation registered under EP_NAME maps a
 * class element to its tests and a test back to its classes, tells whether an element is a test,
 * and says whether it handles an element.
 */
package org.jetbrains.plugins.ruby.testing.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * See rubyTestFinder extension point to add extra frameworks.
 */
public interface AbstractRubyTestFinder {

  ExtensionPointName<AbstractRubyTestFinder> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyTestFinder");

  @NotNull
  Collection<PsiElement> findTestsForClass(PsiElement element);

  @NotNull
  Collection<PsiElement> findClassesForTest(PsiElement element);

  boolean isTest(PsiElement element);

  boolean isApplicable(PsiElement element);
}
