/*
 * Implements the stub-backed assignment node, which may also stand for a method call when its left
 * side is a reference. The left side, operator and value are located among the children in the
 * same way as in the non-stub base. When the first child is an `RReference`, its command element
 * and receiver become the assignment's own. The command name is derived from that element through
 * the stub element type's helper. Call type comes from looking that name up in
 * `RubyCallTypeRegistry`, and `isCall` checks the result against `UNKNOWN`.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPossibleCallElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RAssignmentExpressionStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RAssignmentExpressionStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssignmentExpressionImpl extends RPossibleCallElementBase<RAssignmentExpressionStub> implements RAssignmentExpression {

    public RAssignmentExpressionImpl(final ASTNode node) {
        super(node);
    }

    public RAssignmentExpressionImpl(@NotNull final RAssignmentExpressionStub stub) {
        // Stub-based construction registers the node under `ASSIGNMENT_EXPRESSION`, so stub and
        // AST-backed instances share one element type.
        super(stub, RubyStubElementTypes.ASSIGNMENT_EXPRESSION);
    }

    @NotNull
    @Override
    public RPsiElement getObject() {
        final RPsiElement object = getFirstRChild();
        // The assertion encodes the invariant that an assignment always has a Ruby left side.
        assert object != null;
        return object;
    }

    @Nullable
    @Override
    public RPsiElement getValue() {
        final PsiElement operation = getOperation();
        // The value is the first Ruby element after the operator; without an operator there is no
        // value and the result is null.
        return operation != null ? PsiTreeUtil.getNextSiblingOfType(operation, RPsiElement.class) : null;
    }

    @Nullable
    @Override
    public IElementType getOperationType() {
        final PsiElement op = getOperation();
        return op != null ? op.getNode().getElementType() : null;
    }

    @Nullable
    @Override
    public PsiElement getOperation() {
        return RubyPsiUtil.getChildByFilter(this, TokenBNF.tASSGNS, 0);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get the dedicated callback; others fall back to the generic
        // traversal.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRAssignmentExpression(this);
        } else {
            super.accept(visitor);
        }
    }

    @NotNull
    @Override
    public RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    /**
     * Walks siblings from the first child, skipping tokens and whitespace, and returns the first
     * `RPsiElement`, or null if none exists.
     */
    @Nullable
    private RPsiElement getFirstRChild() {
        PsiElement current = getFirstChild();
        while (current != null && !(current instanceof RPsiElement)) {
            current = current.getNextSibling();
        }

        return (RPsiElement) current;
    }

    @NotNull
    @Override
    public PsiElement getPsiCommand() {
        PsiElement result = null;
        final PsiElement firstChild = getFirstChild();
        // Only a reference on the left side can supply a command; a plain variable target leaves
        // `result` null.
        if (firstChild instanceof RReference) {
            result = ((RReference) firstChild).getPsiCommand();
        }

        // Falling back to the assignment itself guarantees a non-null command element, which
        // `getCommand` relies on when reading its node.
        return result != null ? result : this;
    }

    @NotNull
    @Override
    public String getCommand() {
        final PsiElement command = getPsiCommand();
        // The name is computed with the stub element type's helper from the command's AST node.
        return RAssignmentExpressionStubElementType.getAssignmentExpressionCommandName(command.getNode());
    }

    @Nullable
    @Override
    public RPsiElement getReceiver() {
        final PsiElement firstChild = getFirstChild();
        if (firstChild instanceof RReference) {
            // For a qualified target such as `obj.attr = 1` the receiver is that of the reference;
            // for a plain `x = 1` it is null.
            return ((RReference) firstChild).getReceiver();
        }
        return null;
    }

    @Override
    public boolean isCall() {
        return getCallType() != RubyCallType.UNKNOWN;
    }

    @NotNull
    @Override
    public List<RPsiElement> getArguments() {
        // The assigned value is the sole argument; when there is no value the list is empty rather
        // than holding null.
        return ContainerUtil.createMaybeSingletonList(getValue());
    }

    @NotNull
    @Override
    protected RubyCallType<?> computeCallType() {
        // This hook resolves the call type by looking up the command name in the registry, with
        // this node as context.
        return RubyCallTypeRegistry.getInstance().getCallType(getCommand(), this);
    }
}
