/*
 * Call type for RSpec symbol-defining calls that writes nothing to the stub index and yields
 * symbols during resolution from a fitting place. processArgument wraps the call and argument in
 * an RSpecSubjectSymbol only when shouldProcess accepts the invocation point. The point must be an
 * identifier or constant in the same file as the call, and that file must have an RSpec test file
 * name. Its nearest enclosing file, container or block call must be a block call that RSpecUtil
 * considers to be in instance context.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubySymbolDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecSymbolDefiningCallType extends RubySymbolDefiningCallType {
  public RSpecSymbolDefiningCallType(@NonNls String id) {
    super(id);
  }

  @Override
  protected void indexArgument(RPossibleCallStub<?> callStub, IndexSink sink, @NotNull String argument) {
    // Do nothing
  }

  @Override
  protected boolean processArgument(Symbol parentSymbol,
                                    RCall call,
                                    Processor<Symbol> processor,
                                    String argument,
                                    PsiElement invocationPoint) {
    // Returning true lets the processor continue, so a rejected place simply contributes no
    // symbol.
    if (!shouldProcess(call, invocationPoint)) return true;
    return processor.process(new RSpecSubjectSymbol(call, argument, mySymbolType, parentSymbol));
  }

  private static boolean shouldProcess(RCall call, PsiElement place) {
    if (!(place instanceof RIdentifier || place instanceof RConstant)) return false;
    // Symbols are offered only to places in the same file as the defining call.
    if (!Comparing.equal(call.getContainingFile(), place.getContainingFile())) return false;
    if (!RSpecUtil.isFileWithRSpecTestFileName(RubyPsiUtil.getVirtualFileFromElement(place))) return false;

    // Finds whichever comes first going up: the file, a container, or a block call; only a block
    // call lets processing go on.
    PsiElement context = PsiTreeUtil.getParentOfType(place, PsiFile.class, RContainer.class, RBlockCall.class);
    if (!(context instanceof RBlockCall)) return false;
    RPossibleCall blockCall = ((RBlockCall)context).getCall();
    if (!(blockCall instanceof RCall) && blockCall == place) return false;

    // The final check runs on the call that owns the enclosing block.
    return RSpecUtil.isProbablyInInstanceContextScope(blockCall);
  }

  /**
   * Symbol bound to the defining call, named by the call's argument and carrying the call type's
   * symbol type.
   */
  static class RSpecSubjectSymbol extends PsiElementSymbol<RCall> {
    RSpecSubjectSymbol(@NotNull RCall psiElement, @Nullable String name, @NotNull Type mySymbolType, @Nullable Symbol parent) {
      super(psiElement, name, mySymbolType, parent);
    }
  }
}
