/*
 * Holds two stateless static checks that report deprecated Rails usage through the visitor passed
 * in. One matches a constant's name against a fixed list. The other resolves a reference and
 * reports it when any valid method declaration behind the resolved symbol is marked deprecated.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations;

import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.Rails3DeprecatedVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class GeneralDeprecations {
  private GeneralDeprecations() {
  }


  /**
   * Exact, case-sensitive names matched by checkRAILSConstants.
   */
  private static final String[] RAILS_CONSTANTS = new String[]{"RAILS_ENV", "RAILS_ROOT", "RAILS_DEFAULT_LOGGER"};

  public static void checkRAILSConstants(final Rails3DeprecatedVisitor visitor,
                                         final RConstant expression) {
    String shortName = expression.getName();
    // A null name equals none of these constants. The break keeps each constant to a single
    // reported problem.
    for (String constant : RAILS_CONSTANTS) {
      if (Comparing.strEqual(constant, shortName)) {
        visitor.registerProblem(expression, RBundle.message("inspection.rails3.constant.deprecated", shortName));
        break;
      }
    }
  }

  public static void checkGeneralCall(final Rails3DeprecatedVisitor visitor,
                                      final RPsiElement expression) {
    PsiReference reference = expression.getReference();
    // When the reference resolves to no symbol, nothing is reported.
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
    if (symbol == null) {
      return;
    }
    // Declarations that are invalid or are not methods are skipped. The first deprecated method
    // reports the call once, naming the symbol's nested FQN, and then the loop stops.
    for (PsiElement element : symbol.getAllDeclarations(expression)) {
      if ((element instanceof RMethod) && element.isValid()) {
        RMethod method = (RMethod)element;
        if (method.isDeprecated()) {
          FQN fqn = symbol.getFQNWithNesting();
          visitor.registerProblem(expression, RBundle.message("inspection.rails3.call.deprecated", fqn));
          break;
        }
      }
    }
  }
}
