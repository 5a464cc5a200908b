/*
 * Stub element type for plain method calls. It builds RCallImpl PSI from a parsed node or from a
 * stub, and through the RPossibleCallStubElementType hook it wraps the parent, command and call
 * data into RCallStubImpl. Serialization and indexing are left to the base type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RCallStubImpl;

public class RCallStubElementType extends RPossibleCallStubElementType<RCallStub, RCall> {
    public RCallStubElementType(@NonNls String debugName) {
        super(debugName);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return new RCallImpl(node);
    }

    @Override
    public RCall createPsi(@NotNull RCallStub stub) {
        return new RCallImpl(stub);
    }

    @Override
    protected RCallStub createStub(StubElement parentStub, String command, RubyCallType.Data<?> data) {
        return new RCallStubImpl(parentStub, command, data);
    }
}
