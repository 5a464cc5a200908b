/*
 * A while loop whose loop body is narrowed from RLoopStatement's plain element to a compound
 * statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * while cond do ... end
 */
public interface RWhileStatement extends RConditionalStatement, RBlockStatement, RLoopStatement {
  @Override
  RCompoundStatement getLoopBody();
}
