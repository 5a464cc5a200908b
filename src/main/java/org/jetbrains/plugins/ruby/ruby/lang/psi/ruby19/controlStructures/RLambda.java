/*
 * Lambda node type that is both an expression and a loop statement, exposing its argument list and
 * its body as a brace code block; neither getter is annotated for nullability.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;

public interface RLambda extends RExpression, RLoopStatement {

  RArgumentList getArgumentList();
  
  RBraceCodeBlock getBody();
}
