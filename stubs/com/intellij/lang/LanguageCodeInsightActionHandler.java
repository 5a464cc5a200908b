// Stand-in for the host platform's com.intellij.lang.LanguageCodeInsightActionHandler.
package com.intellij.lang;

public interface LanguageCodeInsightActionHandler {
}
