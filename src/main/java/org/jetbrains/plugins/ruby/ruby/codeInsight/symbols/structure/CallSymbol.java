/*
 * Represents a symbol produced by a call expression. It fulfils the callable contract with empty
 * answers: it gives null for argument lists, call type and argument presentation, FQN.INVALID for
 * its nested name, and reports itself as not resolvable.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CallSymbol extends PsiElementSymbol<RPsiElement> implements CallableSymbol {

  /**
   * Takes no parent, so the parent later comes from the namespace that encloses the element.
   */
  public CallSymbol(@NotNull final String name, final Type type, @NotNull final RPsiElement element) {
    super(element, name, type);
  }

  @Nullable
  @Override
  public List<ArgumentInfo> getArgumentInfos() {
    // Null here means no argument information is known for a call-produced symbol.
    return null;
  }

  @Nullable
  @Override
  public List<ArgumentInfo> getArgumentInfos(final boolean includeDefaultArgs) {
    return null;
  }

  @Nullable
  @Override
  public RType getCallType(final RCall call) {
    return null;
  }

  @NotNull
  @Override
  public FQN getFQNWithNesting() {
    // Returns the INVALID marker rather than null, because the method is declared NotNull.
    return FQN.INVALID;
  }

  @Override
  public String getArgsPresentation() {
    return null;
  }

  @Override
  public boolean isResolvable() {
    // Reports to callers that this symbol cannot be resolved to a declaration.
    return false;
  }
}
