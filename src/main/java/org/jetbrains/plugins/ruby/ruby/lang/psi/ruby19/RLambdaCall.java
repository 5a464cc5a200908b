/*
 * Lambda call node type, also a possible call, whose getCallArguments is declared never to return
 * null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public interface RLambdaCall extends RPsiElement, RPossibleCall {

  @NotNull RListOfExpressions getCallArguments();
}
