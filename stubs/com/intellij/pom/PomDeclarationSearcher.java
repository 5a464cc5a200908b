// Stand-in for the host platform's com.intellij.pom.PomDeclarationSearcher.
package com.intellij.pom;

import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

/** Finds the targets declared at a place of an element ("pom.declarationSearcher"). */
public abstract class PomDeclarationSearcher {
  public static final com.intellij.openapi.extensions.ExtensionPointName<PomDeclarationSearcher> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.pom.declarationSearcher");

  public abstract void findDeclarationsAt(PsiElement element, int offsetInElement, Consumer<PomTarget> consumer);
}
