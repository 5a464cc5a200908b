package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RGlobalVariableStub;

/**
 * A global variable ($foo), a back reference ($&amp;, $`, ...) or an nth reference ($1, ...).
 */
public interface RGlobalVariable extends RVariable, StubBasedPsiElement<RGlobalVariableStub> {
  /**
   * $foo is GLOBAL_VARIABLE, $& and $` are BACK_REFERENCE, and $1 and the like are NTH_REFERENCE.
   */
  enum Type {
    GLOBAL_VARIABLE,
    BACK_REFERENCE,
    NTH_REFERENCE
  }

  Type getGlobalVariableType();

  /**
   * Null when no holder is found.
   */
  @Nullable
  RGlobalVarHolder getHolder();
}
