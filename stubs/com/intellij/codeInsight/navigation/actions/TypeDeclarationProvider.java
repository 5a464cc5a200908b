// Stand-in for the host platform's com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider.
package com.intellij.codeInsight.navigation.actions;

public interface TypeDeclarationProvider {
}
