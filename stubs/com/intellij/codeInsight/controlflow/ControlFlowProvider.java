// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowProvider.
package com.intellij.codeInsight.controlflow;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Gives the control flow that holds an element, for tools that show it. */
public interface ControlFlowProvider {
  ExtensionPointName<ControlFlowProvider> EP_NAME = ExtensionPointName.create("com.intellij.controlFlowProvider");

  ControlFlow getControlFlow(PsiElement element);

  String getAdditionalInfo(Instruction instruction);
}
