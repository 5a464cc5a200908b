package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RFunctionArgumentList;

/**
 * The parameters of a method in parentheses: def foo(a, b).
 */
public class RFunctionArgumentListImpl extends RCommandArgumentListImpl implements RFunctionArgumentList {
  public RFunctionArgumentListImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
