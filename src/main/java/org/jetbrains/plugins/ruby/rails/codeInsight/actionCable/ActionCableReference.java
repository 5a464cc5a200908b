/*
 * Links a JavaScript literal to a fixed target given at construction and passes true as the soft
 * flag. Renaming the target rewrites the literal's string token. A new quoted literal is parsed
 * with the original quote character, and its string token is swapped into the existing tree.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class ActionCableReference extends PsiReferenceBase.Immediate<JSLiteralExpression> {
  public ActionCableReference(JSLiteralExpression element, PsiElement resolveTo) {
    super(element, true, resolveTo);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode node = getElement().getNode();

    ASTNode[] childrenLiteral = node.getChildren(TokenSet.create(JSTokenTypes.STRING_LITERAL));

    // The literal is rewritten only when it has exactly one string token; otherwise it is left
    // unchanged and returned as is.
    if (childrenLiteral.length == 1) {
      final ASTNode literalToReplace = childrenLiteral[0];

      final String quotedNewName = getQuotedNewValue(literalToReplace, newElementName);
      // The replacement is parsed in the context of the current element, and only its string token
      // is grafted back.
      PsiElement newExpr = JSInheritedLanguagesHelper.createExpressionFromText(quotedNewName, getElement());

      ASTNode newLiteral = newExpr.getNode().findChildByType(JSTokenTypes.STRING_LITERAL);
      node.replaceChild(literalToReplace, newLiteral);
    }
    return getElement();
  }

  private static String getQuotedNewValue(ASTNode oldNode, String newName) {
    // The first character is reused as the quote, so renaming 'chat' to room yields 'room' and
    // "chat" yields "room".
    final char quote = oldNode.getText().charAt(0);
    return quote + newName + quote;
  }
}
