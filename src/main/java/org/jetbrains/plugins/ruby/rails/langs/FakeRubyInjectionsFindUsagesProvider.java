package org.jetbrains.plugins.ruby.rails.langs;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/*
This provider is only for injections
 */
public class FakeRubyInjectionsFindUsagesProvider implements FindUsagesProvider {

  /**
   * The remaining methods only satisfy the interface, since this returns false for every element.
   */
  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    // In order to completely turn off find Usages
    // even in ruby language injections.
    return false;
  }

  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    return null;
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    // Reached only through the interface, so plain toString output is enough.
    return element.toString();
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    return element.toString();
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return element.toString();
  }
}
