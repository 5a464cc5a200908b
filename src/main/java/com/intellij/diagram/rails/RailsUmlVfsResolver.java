/*
 * Maps Rails model classes to and from the qualified-name strings used by the diagram framework,
 * using Ruby symbols. A class's name is the full path of its symbol's nesting-aware FQN. Resolving
 * a name looks the constant up in the project and accepts it only when its PSI element is an
 * RClass.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsUmlVfsResolver implements DiagramVfsResolver<RClass> {
  @Override
  @Nullable
  public String getQualifiedName(RClass element) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(element);
    if (symbol != null) {
      return symbol.getFQNWithNesting().getFullPath();
    }
    return null;
  }

  @Override
  @Nullable
  public RClass resolveElementByFQN(String fqn, Project project) {
    Symbol s = SymbolUtil.findConstantByFQN(project, fqn);
    PsiElement psi = null;
    if (s != null) psi = s.getPsiElement();
    // A constant that is not found, or whose element is not an RClass, such as a Ruby module,
    // gives null.
    return psi instanceof RClass ? (RClass)psi : null;
  }
}
