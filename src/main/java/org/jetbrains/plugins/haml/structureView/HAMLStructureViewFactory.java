/*
 * Builds the HAML structure view through the template-language builder, with a HAML file node as
 * its root.
 */
package org.jetbrains.plugins.haml.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.psi.HAMLFile;

public class HAMLStructureViewFactory implements PsiStructureViewFactory {
  public StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
    // The lambda casts its arguments to a PsiFile, an Editor and a HAMLFile, so the builder must
    // pass these types.
    return TemplateLanguageStructureViewBuilder.create(psiFile,
      (psi, editor) -> new StructureViewModelBase((PsiFile)psi, (Editor)editor, new HAMLFileNode((HAMLFile)psi)));
  }
}
