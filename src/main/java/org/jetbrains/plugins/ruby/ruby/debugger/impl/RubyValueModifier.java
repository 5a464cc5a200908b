/*
 * Changes a variable's value in a paused Ruby debug session by building a Ruby assignment and
 * running it through the frame's evaluator on a pooled thread. Which form the assignment takes
 * depends on the parent of the value's owner: a direct local assignment, a hash key or value
 * replacement, an array element assignment, or an instance_eval on the parent object. Parent
 * objects are reached by object id through ObjectSpace._id2ref, so the command does not need their
 * names to be in scope.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueModifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rubyforge.debugcommons.model.RubyHashItemInfo;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;
import org.rubyforge.debugcommons.model.RubyVariableInfo;

public class RubyValueModifier extends XValueModifier {
  private final RubyStackFrame myFrame;
  private final String myName;
  @NotNull private final RubyValue myValue;

  public RubyValueModifier(RubyStackFrame frame, String name, @NotNull RubyValue value) {
    myFrame = frame;
    myName = name;
    myValue = value;
  }

  @Override
  public void setValue(@NotNull final XExpression expression, @NotNull final XModificationCallback callback) {
    // Evaluation runs off the calling thread, and the callback later gets either valueModified or
    // errorOccurred.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      final XDebuggerEvaluator evaluator = myFrame.getEvaluator();
      // Clearing the cache before evaluating means later reads of the frame fetch fresh values
      // rather than the pre-assignment ones.
      myFrame.getFrame().clearCachedVariables();

      if (evaluator == null) {
        callback.errorOccurred("No evaluator available for frame " + myFrame);
        return;
      }

      final RubyVariable parent = myValue.getOwner().getParent();

      final String command;
      // With no parent, or a parent of self, the name can be assigned directly in the frame's
      // scope, for example "x = 5".
      if (parent == null || "self".equals(parent.getName())) {
        command = myName + " = " + expression.getExpression();
      } else {
        command = getSetValueCommand(parent, expression.getExpression());
      }

      evaluator.evaluate(command, new XDebuggerEvaluator.XEvaluationCallback() {
        @Override
        public void evaluated(@NotNull final XValue result) {
          callback.valueModified();
        }

        @Override
        public void errorOccurred(@NotNull final String errorMessage) {
          callback.errorOccurred(errorMessage);
        }
      }, myFrame.getSourcePosition());
    });
  }

  @NotNull
  private String getSetValueCommand(@NotNull RubyVariable parent, @NotNull String expressionString) {
    final RubyVariableInfo parentVariableInfo = parent.getVariableInfo();

    // A null result from the hash branch falls through to the array and regular forms.
    if (parentVariableInfo instanceof RubyHashItemInfo) {
      final String expr = getHashSetValueExpression(parent, expressionString);
      if (expr != null) return expr;
    }

    // Elements named like "[2]" under an Array parent are appended to the array reference, giving
    // "ObjectSpace._id2ref(42)[2] = value".
    if (StringUtil.startsWithChar(myName, '[')
        && StringUtil.endsWithChar(myName, ']')
        && "Array".equals(parent.getVariableInfo().getType())) {
      return getArraySetValueExpression(parentVariableInfo, expressionString);
    }

    return getRegularSetValueExpression(parentVariableInfo, expressionString);
  }

  @Nullable
  private String getHashSetValueExpression(@NotNull RubyVariable hashItemVariable, @NotNull String expression) {
    if (hashItemVariable.getParent() == null) {
      return null;
    }

    final RubyHashItemInfo hashItemInfo = (RubyHashItemInfo) hashItemVariable.getVariableInfo();
    final RubyVariableInfo hashInfo = hashItemVariable.getParent().getVariableInfo();
    final RubyVariableInfo itemVariableInfo = myValue.getOwner().getVariableInfo();

    // Reference identity decides whether the edited node is the pair's value or its key.
    if (hashItemInfo.getValueInfo() == itemVariableInfo) {
      return wrapInObjectId(hashInfo) + "[" + wrapInObjectId(hashItemInfo.getKeyInfo()) + "] = " + expression;
    } else if (hashItemInfo.getKeyInfo() == itemVariableInfo) {
      // Editing a key deletes the old entry and stores the value that delete returns under the new
      // key expression.
      return wrapInObjectId(hashInfo) + "[" + expression + "] = (" + wrapInObjectId(hashInfo) + ").delete " +
             wrapInObjectId(itemVariableInfo);
    }

    return null;
  }

  @NotNull
  private String getRegularSetValueExpression(@NotNull RubyVariableInfo parentVariable, @NotNull String expressionString) {
    // Quotes are escaped because the expression is embedded in a Ruby string literal;
    // instance_eval performs the assignment inside the parent object, which suits names such as
    // "@count".
    return wrapInObjectId(parentVariable) +
           ".instance_eval(\"" + myName + " = " + StringUtil.escapeQuotes(expressionString) + "\")";
  }

  @NotNull
  private String getArraySetValueExpression(@NotNull RubyVariableInfo parentVariable, @NotNull String expressionString) {
    return wrapInObjectId(parentVariable) + myName + " = " + expressionString;
  }

  @NotNull
  private static String wrapInObjectId(@NotNull RubyVariableInfo variable) {
    return "ObjectSpace._id2ref(" + variable.getObjectId() + ")";
  }
}
