/*
 * Maps diagram nodes to and from string keys. getQualifiedName writes a container's fully
 * qualified path with nesting, and resolveElementByFQN looks that string up as a constant in the
 * project and returns its PSI element.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyUmlVfsResolver implements DiagramVfsResolver<RContainer> {
  @Nullable
  @Override
  public String getQualifiedName(RContainer element) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(element);
    if (symbol != null){
      return symbol.getFQNWithNesting().getFullPath();
    }

    return null;
  }

  @Override
  public RContainer resolveElementByFQN(String fqn, Project project) {
    Symbol symbol = SymbolUtil.findConstantByFQN(project, fqn);
    PsiElement psi = null;
    if (symbol != null){
      psi = symbol.getPsiElement();
    }
    // With no matching symbol, psi stays null, so null is returned.
    return (RContainer) psi;
  }
}
