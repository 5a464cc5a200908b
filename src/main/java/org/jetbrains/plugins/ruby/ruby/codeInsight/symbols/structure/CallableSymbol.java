/*
 * Declares the contract for symbols that can be invoked: their argument lists, optionally
 * including defaulted ones, and their argument text, plus the type a specific call yields.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public interface CallableSymbol extends Symbol{
  @Nullable
  List<ArgumentInfo> getArgumentInfos();

  @Nullable
  List<ArgumentInfo> getArgumentInfos(final boolean includeDefaultArgs);

  /**
   * The call is passed in so an implementation can work out a result type for that particular call
   * site.
   */
  @Nullable
  RType getCallType(final RCall call);

  @Nullable
  String getArgsPresentation();
}
