/*
 * Static helpers that resolve Ruby class and module relations for the diagram through Ruby
 * symbols: superclasses and modules, included and extended containers, the direct superclass, and
 * a node's qualified name. Symbols are turned back into PSI, and any whose element is not an
 * RContainer is dropped or yields null.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramNode;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubySuperClassesCollector;

public class RubyUmlUtil {

  public static List<RContainer> generateSuperClassesAndModules(RContainer element) {
    Map<RContainer, Context> superClassesAndAllModules = RubySuperClassesCollector.getSuperClassesAndAllModules(element, false);
    // The list holds the map's keys in the map's iteration order; the collector's Context values
    // are discarded.
    return new ArrayList<>(superClassesAndAllModules.keySet());
  }

  public static List<RContainer> generateIncludeContainers(RContainer element) {
    Symbol classSymbol = SymbolUtil.getSymbolByContainer(element);
    // A container with no symbol fails this assertion when assertions are enabled; the symbol is
    // then cast to ClassModuleSymbol.
    assert classSymbol != null;
    return convertToRContainersList(((ClassModuleSymbol) classSymbol).getIncludeSymbols(classSymbol.getPsiElement()));
  }

  public static List<RContainer>  generateExtendContainers(RContainer element) {
    Symbol classSymbol = SymbolUtil.getSymbolByContainer(element);
    assert classSymbol != null;
    return convertToRContainersList(((ClassModuleSymbol) classSymbol).getExtendSymbols(classSymbol.getPsiElement()));
  }

  /**
   * Symbols whose PSI element is null or not an RContainer are skipped, so the result can be
   * shorter than the input.
   */
  private static List<RContainer> convertToRContainersList(List<Symbol> symbolList) {
    List<RContainer> result = new ArrayList<>();
    for (Symbol symbol : symbolList) {
      if (symbol.getPsiElement() instanceof RContainer) {
        result.add((RContainer) symbol.getPsiElement());
      }
    }
    return result;
  }

  @Nullable
  public static FQN getNodeFQN(DiagramNode<RContainer> node) {
    final RContainer container = node.getIdentifyingElement();
    Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    if (symbol != null) {
      return symbol.getFQNWithNesting();
    }
    return null;
  }

  @Nullable
  public static RContainer getSuperClass(RContainer clazz) {
    if (clazz instanceof RClass) {
      // Only an RClass has a superclass here; a module, or a superclass symbol resolving to
      // something other than an RClass, gives null.
      Symbol superSymbol = ((RClass) clazz).resolveSuperClassSymbol(clazz);
      if (superSymbol != null) {
        PsiElement superClazz = superSymbol.getPsiElement();
        if (superClazz instanceof RClass) {
          return (RContainer) superClazz;
        }
      }
    }

    return null;
  }

}
