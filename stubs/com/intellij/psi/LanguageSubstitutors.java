// Stand-in for the host platform's com.intellij.psi.LanguageSubstitutors.
package com.intellij.psi;

public class LanguageSubstitutors {
}
