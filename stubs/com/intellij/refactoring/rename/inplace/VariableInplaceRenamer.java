// Stand-in for the host platform's com.intellij.refactoring.rename.inplace.VariableInplaceRenamer.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiNamedElement;

import java.util.LinkedHashSet;

/**
 * Renames a variable in the editor, in place. The stand-in host has no one to type a name: the
 * variable keeps the name it has, which is the first suggestion.
 */
public class VariableInplaceRenamer {
  protected PsiNamedElement myElementToRename;
  protected final Editor myEditor;
  private String myChosenName;

  public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor) {
    myElementToRename = elementToRename;
    myEditor = editor;
  }

  public String getInitialName() {
    String name = myElementToRename == null ? null : myElementToRename.getName();
    return name == null ? "" : name;
  }

  /** Takes the initial name (the element's own) and reports that the rename is done. */
  public boolean performInplaceRefactoring(LinkedHashSet<String> nameSuggestions) {
    myChosenName = getInitialName();
    return myElementToRename != null;
  }
}
