// Stand-in for the host platform's com.intellij.lang.LanguageRefactoringSupport.
package com.intellij.lang;

public class LanguageRefactoringSupport {
}
