// Stand-in for the host platform's com.intellij.psi.LanguageInjector.
package com.intellij.psi;

public interface LanguageInjector {
}
