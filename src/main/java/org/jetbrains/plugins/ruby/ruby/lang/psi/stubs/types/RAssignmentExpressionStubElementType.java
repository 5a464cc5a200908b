/*
 * Stub element type for assignment expressions, built on the shared call-stub machinery of
 * RPossibleCallStubElementType. It also provides a helper that derives a setter-style command name
 * from a syntax node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RAssignmentExpressionStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RAssignmentExpressionStubImpl;

public class RAssignmentExpressionStubElementType extends RPossibleCallStubElementType<RAssignmentExpressionStub, RAssignmentExpression> {
    public RAssignmentExpressionStubElementType(String debugName) {
        super(debugName);
    }

    @Override
    protected RAssignmentExpressionStub createStub(StubElement stubElement, String command, RubyCallType.Data<?> data) {
        return new RAssignmentExpressionStubImpl(stubElement, command, data);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return new RAssignmentExpressionImpl(node);
    }

    @Override
    public RAssignmentExpression createPsi(@NotNull RAssignmentExpressionStub stub) {
        return new RAssignmentExpressionImpl(stub);
    }

    @NotNull
    public static String getAssignmentExpressionCommandName(@NotNull ASTNode node){
        return node.getText() + "=";
    }
}
