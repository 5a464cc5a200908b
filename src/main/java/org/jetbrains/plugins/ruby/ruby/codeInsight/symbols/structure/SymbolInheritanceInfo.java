/*
 * Holds one class or module's superclass symbol and its include, extend and dynamic-member call
 * lists. All of these are passed in at construction and handed back unchanged by the getters.
 * EMPTY stands for no superclass and no calls.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * What a class or module takes from elsewhere: its superclass, its include and extend calls, and
 * the other calls in its body that define members dynamically.
 */
public class SymbolInheritanceInfo {
  /**
   * The lists are Collections.emptyList, which are immutable, so code must not add to the lists
   * EMPTY returns.
   */
  public static final SymbolInheritanceInfo EMPTY =
    new SymbolInheritanceInfo(null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

  /**
   * Null when no superclass symbol was given.
   */
  @Nullable
  private final Symbol mySuperClass;
  @NotNull
  private final List<RCall> myIncludes;
  @NotNull
  private final List<RCall> myExtends;
  @NotNull
  private final List<RCall> myDynamicCalls;

  public SymbolInheritanceInfo(@Nullable Symbol superClass,
                               @NotNull List<RCall> includes,
                               @NotNull List<RCall> extendCalls,
                               @NotNull List<RCall> dynamicCalls) {
    mySuperClass = superClass;
    // The lists are stored as given, not copied, so later changes by the caller show through the
    // getters.
    myIncludes = includes;
    myExtends = extendCalls;
    myDynamicCalls = dynamicCalls;
  }

  @Nullable
  public Symbol getSuperClass() {
    return mySuperClass;
  }

  @NotNull
  public List<RCall> getIncludes() {
    return myIncludes;
  }

  @NotNull
  public List<RCall> getExtends() {
    return myExtends;
  }

  @NotNull
  public List<RCall> getDynamicCalls() {
    return myDynamicCalls;
  }
}
