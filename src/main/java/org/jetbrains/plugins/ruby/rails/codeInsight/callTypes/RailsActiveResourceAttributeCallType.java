/*
 * Recognizes schema attribute calls such as string "idea_manager", but only inside a block whose
 * command is schema. Everything else is left to the inherited attribute-call logic, which gets two
 * true flags through the constructor.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;

/**
 * Call type for ActiveResource scheme
 * Example:
 *    /schema.rb
 *    ActiveResource::Schema.define(:version => 20130913080159) do
 *      string "idea_manager"
 *    end
 */
public final class RailsActiveResourceAttributeCallType  extends RubyAttrCallType {

  public RailsActiveResourceAttributeCallType(@NotNull String name) {
    super(name, true, true);
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    return super.isCompatible(possibleCall) && isInSchemaBlockCall(possibleCall);
  }

  private static boolean isInSchemaBlockCall(@Nullable PsiElement psiElement) {
    RBlockCall blockCall = RubyPsiUtil.getContainingRBlockCall(psiElement);
    // A call outside any block, or inside a block started by another command, is rejected even
    // when the parent check passes.
    return blockCall != null && "schema".equals(blockCall.getCommand());
  }
}
