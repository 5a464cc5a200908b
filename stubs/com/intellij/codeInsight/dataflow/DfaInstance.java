// Stand-in for the host platform's com.intellij.codeInsight.dataflow.DfaInstance.
package com.intellij.codeInsight.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

/** A data flow analysis: the fact at the start, and how a node changes the fact that reaches it. */
public interface DfaInstance<E> {
  E fun(E e, Instruction instruction);

  E initial();

  default boolean isForward() {
    return true;
  }
}
