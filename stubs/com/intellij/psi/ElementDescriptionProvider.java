// Stand-in for the host platform's com.intellij.psi.ElementDescriptionProvider.
package com.intellij.psi;

/** Describes elements for a place ("elementDescriptionProvider"); null: no description from this one. */
public interface ElementDescriptionProvider {
  String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
