// Stand-in for the host platform's com.intellij.lang.PsiStructureViewFactory.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;

/** Makes the structure view of a language's files ("lang.psiStructureViewFactory"). */
public interface PsiStructureViewFactory {
  StructureViewBuilder getStructureViewBuilder(PsiFile psiFile);
}
