package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RExpressionSubstitutionImpl extends RPsiElementBaseImpl implements RExpressionSubstitution {
  public RExpressionSubstitutionImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
