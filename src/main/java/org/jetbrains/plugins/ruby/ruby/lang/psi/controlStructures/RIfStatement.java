/*
 * An if statement: the test comes from the inherited getCondition, and the branches are a then
 * block declared not null, a list of elsif blocks that may be empty, and an optional else block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;

/**
 * if cond then ... elsif cond ... else ... end
 */
public interface RIfStatement extends RConditionalStatement, RBlockStatement {
  /**
   * Declared not null, unlike the else block, so callers may use it without a check.
   */
  @NotNull
  RCompoundStatement getThenBlock();

  @NotNull
  List<RElsifBlock> getElsifBlocks();

  @Nullable
  RElseBlock getElseBlock();
}
