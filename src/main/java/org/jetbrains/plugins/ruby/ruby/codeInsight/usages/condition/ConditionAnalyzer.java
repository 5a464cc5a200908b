/*
 * Maps a Ruby condition expression to a Condition describing a type check on a local variable or
 * field, and returns null for any other shape. A wrapping RCondition is unwrapped and analysed
 * again, and recognised calls become KindOfCondition or RespondsToCondition.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class ConditionAnalyzer {
  private ConditionAnalyzer() {
  }

  @Nullable
  public static Condition create(PsiElement condition) {
    if (condition instanceof RCondition) {
      // Recurses on the first RPsiElement child; if there is no such child, the recursive call
      // returns null because null matches neither branch.
      return create(RubyPsiUtil.getChildByFilter(condition, RPsiElement.class, 0));
    }
    else if (condition instanceof RCall) {
      RCall commandCall = (RCall)condition;
      PsiElement command = commandCall.getPsiCommand();
      if (command instanceof RReference) {
        RReference reference = (RReference)command;
        RPsiElement receiver = reference.getReceiver();
        RPsiElement value = reference.getValue();
        // Receivers are limited to local variables and fields; any other receiver, or a missing
        // method name, falls through to null.
        if (value != null && ((receiver instanceof RIdentifier && ((RIdentifier)receiver).isLocalVariable()) || receiver instanceof RField)) {
          String valueName = value.getText();
          String receiverName = receiver.getText();
          if ("kind_of?".equals(valueName) || "is_a?".equals(valueName)) {
            List<RPsiElement> args = commandCall.getArguments();
            if (args.size() == 1) {
              // For x.is_a?(String) this yields receiver text x and the single argument String;
              // zero or several arguments give null.
              return new KindOfCondition(receiverName, args);
            }
          }
          else if ("respond_to?".equals(valueName)) {
            List<RPsiElement> args = commandCall.getArguments();
            if (args.size() == 1) {
              return new RespondsToCondition(receiverName, reference, args);
            }
          }
        }
      }
    }
    return null;
  }
}
