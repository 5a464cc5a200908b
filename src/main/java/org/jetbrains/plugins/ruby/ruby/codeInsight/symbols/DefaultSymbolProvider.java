/*
 * Supplies the default symbol-provider behaviour for two hooks and inherits the neutral defaults
 * of RubySymbolProviderBase for everything else. getAccessContext reports an instance-private
 * context for code whose nearest enclosing block is attached to a define_method call.
 * processDynamicSymbols looks up declarations recorded in RubyDynamicMethodsDeclarationsIndex
 * under the FQN's full path. It then lets each declaring call's call type feed its symbols to the
 * processor, stopping as soon as the processor asks to stop.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class DefaultSymbolProvider extends RubySymbolProviderBase {
  @Override
  public Context getAccessContext(@NotNull PsiElement element) {
    // getParentOfType finds only the nearest enclosing block call, so code inside an inner block
    // nested in a define_method block sees the inner block's call and gets null.
    final RBlockCall blockCall = PsiTreeUtil.getParentOfType(element, RBlockCall.class);
    final RPossibleCall call = blockCall != null ? blockCall.getCall() : null;
    // Only a call whose command is exactly "define_method" qualifies; any other command, or no
    // block at all, leaves this provider with no opinion.
    if (call != null && "define_method".equals(call.getCommand())) {
      return Context.INSTANCE_PRIVATE;
    }
    return null;
  }

  @Override
  public boolean processDynamicSymbols(@NotNull Symbol symbol,
                                       @Nullable RPsiElement anchor,
                                       @NotNull FQN fqn,
                                       @NotNull SymbolPsiProcessor processor,
                                       @Nullable PsiElement invocationPoint) {
    Project project = symbol.getProject();
    // With an invocation point, the search follows what that element can resolve against; without
    // one, it falls back to the project's own content scope.
    GlobalSearchScope resolveScope = invocationPoint != null ? invocationPoint.getResolveScope() : GlobalSearchScope.projectScope(
      project);
    Collection<RPsiElement> declarations =
      RubyDynamicMethodsDeclarationsIndex.find(
        project,
        fqn.getFullPath(),
        resolveScope
      );
    // Index entries that are not RCall instances are skipped silently.
    for (RCall call : ContainerUtil.filterIsInstance(declarations, RCall.class)) {
      // A false result means the processor has had enough; it is passed straight up so the caller
      // stops too, and true is returned only after every call has been processed.
      if (!call.getCallType().process(processor, symbol, call, invocationPoint)) {
        return false;
      }
    }
    return true;
  }
}
