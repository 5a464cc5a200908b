package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;

public class RArrayToArgumentsImpl extends RPsiElementBaseImpl implements RArrayToArguments {
  public RArrayToArgumentsImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
