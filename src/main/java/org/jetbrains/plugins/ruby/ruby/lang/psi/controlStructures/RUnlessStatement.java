/*
 * An unless statement: the test comes from the inherited getCondition, the then block is declared
 * not null and the else block is optional; this interface offers no elsif branches.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

/**
 * unless cond then ... else ... end
 */
public interface RUnlessStatement extends RConditionalStatement, RBlockStatement {
  @NotNull
  RCompoundStatement getThenBlock();

  @Nullable
  RElseBlock getElseBlock();
}
