package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

/**
 * A call with a block: foo(args) do |x| ... end, or foo(args) { |x| ... }. A block call that
 * changes the context (class_eval, describe, ...) opens a namespace.
 */
public interface RBlockCall extends RPossibleCall, RExpression, RLoopStatement, RNamespace, StubBasedPsiElement<RBlockCallStub> {
  /**
   * The call that the block is given to.
   */
  @NotNull
  RPossibleCall getCall();

  /**
   * The block.
   */
  @NotNull
  RCodeBlock getBlock();

  /**
   * The command of the call.
   */
  @NotNull
  String getCommand();

  /**
   * The call type of the call that the block is given to.
   */
  @NotNull
  RubyCallType<?> getCallType();

  /**
   * The arguments of the call.
   */
  @NotNull
  List<RPsiElement> getArguments();

  @Override
  default RPsiElement getLoopBody() {
    // The block is the loop body, so loop analyses treat it as a body that may run repeatedly.
    return getBlock();
  }
}
