/*
 * Implements the PSI node for an indexing expression such as `a[i]`, built either from a parsed
 * AST node or from an `RArrayIndexingStub` registered under `ARRAY_REFERENCE`. Structure comes
 * from the children: the leading child is the receiver and the `RListOfExpressions` child supplies
 * the indexes, while whether the node counts as a call is left to the inherited call-type
 * machinery.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RPossibleCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArrayIndexingImpl extends RPossibleCallImpl<RArrayIndexingStub> implements RArrayIndexing {

    public RArrayIndexingImpl(final ASTNode node) {
        super(node);
    }

    public RArrayIndexingImpl(@NotNull final RArrayIndexingStub stub) {
        super(stub, RubyStubElementTypes.ARRAY_REFERENCE);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get the dedicated callback; any other visitor falls back to the
        // generic traversal of the superclass.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRArrayIndexing(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    public boolean isCall() {
        // An indexing is reported as a call only when the inherited call type resolved to
        // something other than `UNKNOWN`.
        return getCallType() != RubyCallType.UNKNOWN;
    }

    @Override
    @Nullable
    public RPsiElement getReceiver() {
        // For `a[1]` the first child is `a`; if the first child is not an `RPsiElement` the
        // receiver is null rather than a raw token.
        PsiElement object = getFirstChild();
        return object instanceof RPsiElement ? (RPsiElement)object : null;
    }

    @Override
    @NotNull
    public List<RPsiElement> getIndexes() {
        final RListOfExpressions list = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        // With no index list, as in `a[]`, an empty list is returned instead of null.
        return list != null ? list.getElements() : Collections.<RPsiElement>emptyList();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
        // Renaming makes no sense for an indexing, so this always throws the unchecked
        // `UnsupportedOperationException` rather than the declared checked exception.
        throw new UnsupportedOperationException();
    }
}
