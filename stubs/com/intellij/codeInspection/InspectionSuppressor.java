// Stand-in for the host platform's com.intellij.codeInspection.InspectionSuppressor.
package com.intellij.codeInspection;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Tells whether an inspection is suppressed at an element, and offers the actions that suppress it. */
public interface InspectionSuppressor {
  ExtensionPointName<InspectionSuppressor> EP_NAME = ExtensionPointName.create("com.intellij.lang.inspectionSuppressor");

  boolean isSuppressedFor(PsiElement element, String toolId);

  SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId);
}
