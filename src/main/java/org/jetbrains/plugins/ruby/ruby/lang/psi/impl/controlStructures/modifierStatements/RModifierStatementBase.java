package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;

/**
 * Base of the modifier statements (command if cond, command while cond, ...): the command before
 * the keyword, the keyword, and the condition after it.
 */
public abstract class RModifierStatementBase extends RConditionalStatementImpl implements RModifierStatement {
  /**
   * The four modifier keywords. getModifierKeyword finds whichever one this statement holds, so
   * one base serves if, unless, while and until.
   */
  private static final TokenSet MODIFIERS = TokenSet.create(RubyTokenTypes.kIF_MOD, RubyTokenTypes.kUNLESS_MOD,
                                                            RubyTokenTypes.kWHILE_MOD, RubyTokenTypes.kUNTIL_MOD);

  public RModifierStatementBase(@NotNull final ASTNode node) {
    super(node);
  }

  /**
   * The statement that the modifier applies to.
   */
  @Override
  @Nullable
  public RPsiElement getCommand() {
    final RPsiElement first = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    // The command comes before the keyword. If the first Ruby child is the condition, there is no
    // command, and null is returned rather than the condition.
    return first instanceof RCondition ? null : first;
  }

  @Override
  @Nullable
  public PsiElement getModifierKeyword() {
    final ASTNode keyword = getNode().findChildByType(MODIFIERS);
    return keyword != null ? keyword.getPsi() : null;
  }

  /**
   * The command runs again on each iteration of a while or until modifier.
   */
  @Nullable
  public RPsiElement getLoopBody() {
    // The same element as getCommand, null included. For if and unless it is simply the command.
    return getCommand();
  }
}
