package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state;

/**
 * What the lexer goes back to when a literal or a substitution ends: the expression state and the
 * open ternaries before it began.
 */
public class LexState {
  /**
   * Both fields are final, so a saved state is put back exactly as it was taken.
   */
  public final Expr expr;
  public final int ternaryDepth;

  public LexState(Expr expr, int ternaryDepth) {
    this.expr = expr;
    this.ternaryDepth = ternaryDepth;
  }
}
