/*
 * PSI element for a BEGIN block, which only adds type computation through the type-inference
 * context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLBeginStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * BEGIN { ... }
 */
public class RLBeginStatementImpl extends RPsiElementBaseImpl implements RLBeginStatement {
  public RLBeginStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public RType getType() {
    // There is no accept override, so visitors reach this element through the base class dispatch.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
