// Stand-in for the host platform's com.intellij.refactoring.rename.NameSuggestionProvider.
package com.intellij.refactoring.rename;

public interface NameSuggestionProvider {
}
