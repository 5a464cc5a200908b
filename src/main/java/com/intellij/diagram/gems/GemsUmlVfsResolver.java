/*
 * Converts diagram elements to and from the string names that the diagram framework stores. A
 * placeholder becomes '#', its module name, '/', and its own name, which resolving treats as a gem
 * name. resolveElementByFQN parses that form back into a fresh placeholder through the module and
 * gem lookups. It treats any other string as a Ruby constant path that must resolve to a class.
 */
package com.intellij.diagram.gems;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class GemsUmlVfsResolver implements DiagramVfsResolver<RClass> {

  @Override
  @Nullable
  public String getQualifiedName(RClass element) {
    // Placeholder elements are named by their module and gem with a leading '#', which keeps them
    // apart from Ruby constant paths.
    if (element instanceof GemsUmlDummyModel) {
      return '#' + ((GemsUmlDummyModel)element).getModule().getName() + '/' + element.getName();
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
    int slash = fqn.lastIndexOf('/');
    // Example: "#web/foo" gives the module name "web", taken from index 1 up to the last slash,
    // and the gem name "foo" after it.
    if (fqn.startsWith("#") && slash > 0) {
      Module module = ModuleManager.getInstance(project).findModuleByName(fqn.substring(1, slash));
      GemInfo gem = module != null ? GemSearchUtil.findGem(module, fqn.substring(slash + 1)) : null;
      // An unknown module or gem yields null here instead of falling through to the constant
      // lookup.
      return gem != null ? new GemsUmlDummyModel(module, gem) : null;
    }
    Symbol symbol = SymbolUtil.findConstantByFQN(project, fqn);
    PsiElement psi = null;
    if (symbol != null) {
      psi = symbol.getPsiElement();
    }
    // A constant that resolves to anything other than a class, such as a module, yields null.
    return psi instanceof RClass ? (RClass)psi : null;
  }
}
