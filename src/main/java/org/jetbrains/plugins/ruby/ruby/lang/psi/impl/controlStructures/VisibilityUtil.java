/*
 * Maps Ruby visibility keywords to Visibility values and checks whether an AST node is a
 * standalone visibility-changing statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;

public class VisibilityUtil {

  private VisibilityUtil() {
  }

  @Nullable
  public static Visibility getVisibility(@NotNull final String text) {
    // Matching is exact and case-sensitive, so "Private" or " private" yields null.
    if (text.equals("public")) {
      return Visibility.PUBLIC;
    }
    if (text.equals("private")) {
      return Visibility.PRIVATE;
    }
    if (text.equals("protected")) {
      return Visibility.PROTECTED;
    }

    return null;
  }


  public static boolean isVisibilityChangeCall(final ASTNode idNode) {
    // True only for a non-null statement node whose whole text is a visibility word. A node whose
    // text is private qualifies; a node whose text is private :foo does not.
    return idNode != null &&
           RCompoundStatementNavigator.isStatementNode(idNode) &&
           getVisibility(idNode.getText()) != null;
  }
}
