// Stand-in for the host platform's com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Finds the declaration of an element's type, for "go to type declaration"; null when it has none. */
public interface TypeDeclarationProvider {
  ExtensionPointName<TypeDeclarationProvider> EP_NAME = ExtensionPointName.create("com.intellij.typeDeclarationProvider");

  PsiElement[] getSymbolTypeDeclarations(PsiElement symbol);
}
