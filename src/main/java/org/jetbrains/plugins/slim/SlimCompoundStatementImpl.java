/*
 * Gives a Slim compound statement its Ruby statements by searching the tree below it for Ruby
 * compound statements.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.ASTNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;
import org.jetbrains.plugins.slim.psi.EmbeddedSlimElementImpl;

public class SlimCompoundStatementImpl extends RCompoundStatementImpl {

  public SlimCompoundStatementImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public @NotNull List<RPsiElement> getStatements() {
    final List<RPsiElement> statements = EmbeddedSlimElementImpl.findStatements(getFirstChild());
    // An empty search result means no nested compound statement was found, so the inherited
    // statement list is returned instead.
    return statements.size() > 0 ? statements : super.getStatements();
  }
}
