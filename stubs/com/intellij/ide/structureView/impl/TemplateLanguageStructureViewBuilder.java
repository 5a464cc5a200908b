// Stand-in for the host platform's com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder.
package com.intellij.ide.structureView.impl;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.function.BiFunction;

/** The structure view of a template file (such as HAML or Slim), built from the template language's model. */
public abstract class TemplateLanguageStructureViewBuilder extends TreeBasedStructureViewBuilder {
  public static StructureViewBuilder create(PsiFile file, BiFunction<? super PsiFile, ? super Editor, ? extends StructureViewModel> modelFactory) {
    return new TreeBasedStructureViewBuilder() {
      @Override
      public StructureViewModel createStructureViewModel(Editor editor) {
        return modelFactory.apply(file, editor);
      }
    };
  }
}
