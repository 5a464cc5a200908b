/*
 * Builds an ordered map from each ancestor class or module to the context it contributes in. The
 * instance-side ancestors come first, tagged INSTANCE, and the singleton-class ancestors follow,
 * tagged CLASS. Insertion order is the walk order, nearest first. A container met on both walks
 * keeps its first, INSTANCE, entry. Ancestors whose symbol has no container PSI element are
 * dropped.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The classes and modules a class or module takes members from: superclasses and included modules
 * give instance members, extended modules class members. The nearest come first.
 */
public final class RubySuperClassesCollector {
  private RubySuperClassesCollector() {
  }

  /**
   * @param includeSelf whether the container itself is in the result
   */
  @NotNull
  public static Map<RContainer, Context> getSuperClassesAndAllModules(@NotNull RContainer container, boolean includeSelf) {
    // LinkedHashMap keeps insertion order, which carries the nearest-first order of both walks out
    // to the result.
    Map<RContainer, Context> result = new LinkedHashMap<>();
    Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    // A container with no symbol gives an empty map.
    if (symbol == null) return result;
    collect(symbol, container, Context.INSTANCE, includeSelf, result);
    Symbol singleton = symbol.getSingletonClassSymbol();
    if (singleton != null) {
      // The singleton walk never adds the container itself. Entries already present are skipped,
      // so a module found on the instance side stays INSTANCE.
      collect(singleton, container, Context.CLASS, false, result);
    }
    return result;
  }

  private static void collect(@NotNull Symbol symbol,
                              @NotNull RContainer container,
                              @NotNull Context context,
                              boolean includeSelf,
                              @NotNull Map<RContainer, Context> result) {
    List<ResolveAncestor> ancestors = SymbolHierarchy.getAncestorsCaching(symbol, container);
    // The symbol itself is the last ancestor; walking backwards gives the nearest ones first.
    for (int i = ancestors.size() - 1; i >= 0; i--) {
      Symbol ancestor = ancestors.get(i).getSymbol();
      // A singleton-class ancestor is mapped to the class or module it belongs to, so both walks
      // key the map by the same containers.
      if (ancestor instanceof SingletonClassSymbol) {
        ancestor = ((SingletonClassSymbol)ancestor).getOriginSymbol();
      }
      RContainer ancestorContainer = getContainer(ancestor);
      if (ancestorContainer == null || result.containsKey(ancestorContainer)) continue;
      // The duplicate check runs first; with includeSelf false, the container is skipped each time
      // it appears.
      if (ancestorContainer == container && !includeSelf) continue;
      result.put(ancestorContainer, context);
    }
  }

  @Nullable
  private static RContainer getContainer(@NotNull Symbol symbol) {
    PsiElement element = symbol.getPsiElement();
    // A symbol whose PSI element is not a container gives null, and the caller skips it.
    return element instanceof RContainer ? (RContainer)element : null;
  }
}
