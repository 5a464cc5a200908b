// Stand-in for the host platform's com.intellij.lang.injection.MultiHostInjector.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

import java.util.List;

/** Injects code of other languages into elements of the classes it names ("multiHostInjector"). */
public interface MultiHostInjector {
  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
