// Stand-in for the host platform's com.intellij.psi.PsiLanguageInjectionHost.
package com.intellij.psi;

public interface PsiLanguageInjectionHost {
}
