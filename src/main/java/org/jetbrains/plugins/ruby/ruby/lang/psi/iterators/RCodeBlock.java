/*
 * PSI contract for a stub-backed code block that is also an expression and a scope holder. It
 * exposes the block's argument list, body statement and block-local variables, and the block call
 * or lambda call that holds it. Only the compound statement is declared non-null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;

public interface RCodeBlock extends StubBasedPsiElement<RCodeBlockStub>, RExpression, ScopeHolder {

    @Nullable
    RBlockArgumentList getBlockArguments();

    @Nullable
    RBodyStatement getBodyStatement();

    /**
     * CallTypeWithStructurePresentation relies on this being non-null when it lists a block's
     * statements as structure children.
     */
    @NotNull
    RCompoundStatement getCompoundStatement();

    @Nullable
    RBlockCall getBlockCall();

    @Nullable
    RLambdaCall getLambdaCall();

    @Nullable
    RBlockLocalVariables getBlockLocalVariables();
}
