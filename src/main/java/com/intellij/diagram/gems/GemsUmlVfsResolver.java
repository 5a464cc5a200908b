package com.intellij.diagram.gems;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class GemsUmlVfsResolver implements DiagramVfsResolver<RClass> {

  @Override
  @Nullable
  public String getQualifiedName(RClass element) {
    // Placeholder elements are named by their module with a leading '#', which keeps them apart
    // from Ruby constant paths.
    if (element instanceof GemsUmlDummyModel) {
      return '#' + ((GemsUmlDummyModel)element).getModule().getName();
    } else {
      Symbol symbol = SymbolUtil.getSymbolByContainer(element);
      if (symbol != null) {
        return symbol.getFQNWithNesting().getFullPath();
      }
    }
    return null;
  }

  @Override
  public RClass resolveElementByFQN(String fqn, Project project) {
    Symbol symbol = SymbolUtil.findConstantByFQN(project, fqn);
    PsiElement psi = null;
    if (symbol != null) {
      psi = symbol.getPsiElement();
    }
    // The cast throws when the constant resolves to something other than a class.
    return (RClass)psi;
  }
}
