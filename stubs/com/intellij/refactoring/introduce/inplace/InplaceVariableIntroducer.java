// Stand-in for the host platform's com.intellij.refactoring.introduce.inplace.InplaceVariableIntroducer.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;

/** Names a just-introduced variable in place, with its occurrences. */
public class InplaceVariableIntroducer<E extends PsiElement> extends VariableInplaceRenamer {
  protected final Project myProject;
  protected final String myTitle;
  protected final E[] myOccurrences;
  protected final E myExpr;

  public InplaceVariableIntroducer(PsiNamedElement elementToRename, Editor editor, Project project, String title, E[] occurrences,
                                   E expr) {
    super(elementToRename, editor);
    myProject = project;
    myTitle = title;
    myOccurrences = occurrences;
    myExpr = expr;
  }

  /** The scope the new name must be unique in; null for the file. */
  protected PsiElement checkLocalScope() {
    return null;
  }
}
