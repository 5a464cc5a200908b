/*
 * Maps each completion or resolve context constant to a symbol predicate. A caller picks the
 * constant that fits the position being resolved or completed, then applies the returned filter to
 * candidate symbols.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import java.util.function.Predicate;

import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyExceptionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Should be used to build rule filters for resolve and completion
 */
public enum CompletionResolveContext {
  MODULE_REQUIRED, CLASS_OR_MODULE_REQUIRED, EXCEPTION_REQUIRED;

  /**
   * invocationPoint is read only by the exception filter, and the other two constants ignore it.
   */
  public Predicate<Symbol> getFilter(RPsiElement invocationPoint) {
    if (this == MODULE_REQUIRED) {
      return Symbol.Filter.byType(Type.MODULE);
    }

    if (this == CLASS_OR_MODULE_REQUIRED) {
      return Symbol.Filter.byTypes(Types.MODULE_OR_CLASS);
    }

    // Modules always pass. A symbol passes as a class only if its type is CLASS, it is a
    // ClassModuleSymbol, and RubyExceptionUtil judges it an exception class as seen from
    // invocationPoint.
    return Symbol.Filter.byType(Type.MODULE).or(symbol -> {
      if (symbol.getType() != Type.CLASS) return false;
      if (!(symbol instanceof ClassModuleSymbol)) return false;

      ClassModuleSymbol asClass = (ClassModuleSymbol)symbol;
      return RubyExceptionUtil.isExceptionSymbol(asClass, invocationPoint);
    });
  }
}
