// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

/** An editors provider that finds the code element an expression is typed at. */
public abstract class XDebuggerEditorsProviderBase extends XDebuggerEditorsProvider {
  /**
   * Always null in this stub; the platform's finds the element at the offset in the file.
   */
  protected PsiElement getContextElement(VirtualFile virtualFile, int offset, Project project) {
    return null;
  }
}
