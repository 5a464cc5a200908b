/*
 * Wraps an embedded Slim node and collects the Ruby statements inside it. A depth-first walk over
 * the PSI tree gathers the statements of every Ruby compound statement it reaches, in document
 * order. The same static walk also serves SlimCompoundStatementImpl.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RStatementsProvider;

public class EmbeddedSlimElementImpl extends ASTWrapperPsiElement implements RStatementsProvider {

  public EmbeddedSlimElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public static List<RPsiElement> findStatements(final PsiElement element) {
    final List<RPsiElement> fromElements = new ArrayList<>();
    Stack<PsiElement> stack = new Stack<>();
    stack.push(element);
    while (!stack.empty()) {
      PsiElement el = stack.pop();
      // Ruby elements end the walk: only nodes that are not RPsiElement have their children
      // visited.
      if (!(el instanceof RPsiElement)) {
        PsiElement[] children = el.getChildren();
        // Children are pushed last to first so they pop first to last. For example, for a node
        // with compound-statement children B then C, B's statements are added before C's.
        for (int i = children.length - 1; i >= 0; i--) {
          stack.push(children[i]);
        }
      }
      if (el instanceof RCompoundStatement) {
        fromElements.addAll(((RCompoundStatement) el).getStatements());
      }
    }
    return fromElements;
  }

  @Override
  public List<RPsiElement> findStatements() {
    return findStatements(this);
  }
}
