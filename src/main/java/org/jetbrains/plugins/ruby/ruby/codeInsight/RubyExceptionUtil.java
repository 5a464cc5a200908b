/*
 * Decides whether a Ruby class is an exception class by walking its superclass symbols and looking
 * for one whose nested full path is exactly "Exception".
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RubyExceptionUtil {
  private RubyExceptionUtil() {

  }

  public static boolean isExceptionClass(RClass rubyClass) {
    Symbol classSymbol = SymbolUtil.getSymbolByContainer(rubyClass);
    // A class without a class or module symbol is treated as not an exception.
    if (!(classSymbol instanceof ClassModuleSymbol)) {
      return false;
    }
    return isExceptionSymbol((ClassModuleSymbol)classSymbol, rubyClass);
  }

  public static boolean isExceptionSymbol(@NotNull ClassModuleSymbol candidate,
                                          @Nullable PsiElement invocationPoint) {
    // The callback returns false on reaching the "Exception" ancestor, which stops the walk with a
    // false result that is negated to true.
    return !candidate.processSuperClassSymbols(symbol -> !symbol.getFQNWithNesting().getFullPath().equals("Exception"),
                                               invocationPoint, false);
  }
}
