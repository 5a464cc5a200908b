// Stand-in for the host platform's com.intellij.lang.LanguageASTFactory.
package com.intellij.lang;

public class LanguageASTFactory {
}
