/*
 * Decides whether a Ruby class mixes in a module nested directly under Mongoid, such as
 * Mongoid::Document, by checking the parent name of each symbol the class includes.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.openapi.project.DumbService;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class MongoidUtil {

  public static final String MONGOID = "Mongoid";
  public static final String TYPE_KEY = "type";

  public static boolean isMongoidIncluded(@NotNull RClass rClass) {
    // Symbol lookup relies on indexes, which are unavailable in dumb mode, so the answer is false
    // until indexing finishes.
    if (DumbService.isDumb(rClass.getProject()))
      return false;

    final Symbol klass = SymbolUtil.getSymbolByContainer(rClass);
    if (klass == null) return false;

    final PsiElement element = klass.getPsiElement();
    if (element == null) return false;

    // An include counts only when its immediate parent is named Mongoid, so Mongoid::Document
    // matches but a deeper module such as Mongoid::A::B does not.
    List<Symbol> includes = ((ClassModuleSymbol) klass).getIncludeSymbols(element);
    for (Symbol include : includes) {
      final Symbol parentSymbol = include.getParentSymbol();
      final String parentName = parentSymbol != null ? parentSymbol.getName() : null;
      if (parentName != null && parentName.equals(MONGOID)) return true;
    }
    return false;
  }
}
