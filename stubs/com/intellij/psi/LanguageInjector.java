// Stand-in for the host platform's com.intellij.psi.LanguageInjector.
package com.intellij.psi;

/** Tells which languages are injected into a host ("languageInjector"). */
public interface LanguageInjector {
  void getLanguagesToInject(PsiLanguageInjectionHost host, InjectedLanguagePlaces injectionPlacesRegistrar);
}
