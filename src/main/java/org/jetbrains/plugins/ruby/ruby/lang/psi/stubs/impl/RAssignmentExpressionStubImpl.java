/*
 * Stub for assignment expressions that may be treated as calls, such as attribute writers. It
 * stores a command name and call data through RPossibleCallStubImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RAssignmentExpressionStub;

public class RAssignmentExpressionStubImpl
  extends RPossibleCallStubImpl<RAssignmentExpressionStub, RAssignmentExpression>
  implements RAssignmentExpressionStub {
  public RAssignmentExpressionStubImpl(StubElement parent,
                                       @NotNull String command,
                                       @NotNull RubyCallType.Data<?> storage) {
    // Passes ASSIGNMENT_EXPRESSION so the shared base class builds a stub of the right element
    // type.
    super(parent, command, storage, RubyStubElementTypes.ASSIGNMENT_EXPRESSION);
  }
}
