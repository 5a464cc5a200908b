// Stand-in for the host platform's com.intellij.psi.LanguageSubstitutor.
package com.intellij.psi;

public class LanguageSubstitutor {
}
