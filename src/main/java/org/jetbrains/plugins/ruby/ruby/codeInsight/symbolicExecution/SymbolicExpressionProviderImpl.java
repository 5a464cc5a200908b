/*
 * Builds and caches the symbolic expressions for one symbolic-execution run over Ruby PSI
 * elements. PSI elements map to expressions through a per-provider cache, which PsiParsingVisitor
 * fills on first request. Entry-point names, self and migrated ids are also tracked per provider.
 * Every new expression draws its id from the instance counter, which continues after the ids taken
 * by the static shared constants. Merge and phi results whose retained size passes a fixed bound
 * become a fresh variable, which keeps expression trees from growing without limit.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;

import gnu.trove.THashMap;
import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.NilAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.TypeAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.LocalSymbolicVariableImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.NegationSymbolicExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.PhiSymbolicExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCallImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.PsiParsingVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public final class SymbolicExpressionProviderImpl implements SymbolicExpressionProvider {
    // Expressions above this retained size are replaced by a fresh symbolic variable.
    private static final int MAX_SYMBOLIC_EXPRESSION_RETAINED_SIZE = 100;
    /**
     * Each shared constant below pre-increments this counter, so after class initialization it
     * holds 6 and the constants own ids 1 to 6; it must stay declared above them.
     */
    private static int ourGlobalCurId = 0;
    public static final SymbolicExpression INVALID_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);
    public static final SymbolicExpression EMPTY_METHOD_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);
    private static final SymbolicExpression TRUE_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);
    private static final SymbolicExpression FALSE_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);
    private static final SymbolicExpression NIL_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);
    private static final SymbolicExpression BLOCK_GIVEN_SYMBOLIC_EXPRESSION = new LocalSymbolicVariableImpl(++ourGlobalCurId);

    static {
        TRUE_SYMBOLIC_EXPRESSION.setAttributeValue(TypeAttribute.INSTANCE, SerializableTypeUtil.TRUE);
        TRUE_SYMBOLIC_EXPRESSION.setAttributeValue(NilAttribute.INSTANCE, ThreeState.NO);
        FALSE_SYMBOLIC_EXPRESSION.setAttributeValue(TypeAttribute.INSTANCE, SerializableTypeUtil.FALSE);
        FALSE_SYMBOLIC_EXPRESSION.setAttributeValue(NilAttribute.INSTANCE, ThreeState.NO);
        NIL_SYMBOLIC_EXPRESSION.setAttributeValue(TypeAttribute.INSTANCE, SerializableTypeUtil.NIL);
        NIL_SYMBOLIC_EXPRESSION.setAttributeValue(NilAttribute.INSTANCE, ThreeState.YES);
        BLOCK_GIVEN_SYMBOLIC_EXPRESSION.setAttributeValue(NilAttribute.INSTANCE, ThreeState.NO);
        BLOCK_GIVEN_SYMBOLIC_EXPRESSION.setAttributeValue(TypeAttribute.INSTANCE, SerializableTypeUtil.BOOLEAN);
    }

    /**
     * Gives one variable per name for the provider's lifetime, so repeated reads of the same name
     * at entry yield the identical expression.
     */
    @NotNull private final Map<String, SymbolicExpression> myEntryPointSymbolicVariables = new THashMap<>();
    /**
     * Filled lazily by getSymbolicExpression and overwritten by setSymbolicExpression;
     * tryGetSymbolicExpression only reads it.
     */
    @NotNull private final Map<RPsiElement, SymbolicExpression> myExpression2SymbolicVariables = new THashMap<>();
    /**
     * Holds ids rather than objects, so membership depends only on getId.
     */
    @NotNull private final TIntHashSet myMigratedSymbolicExpressions = new TIntHashSet();
    /**
     * Last id handed out; the next one is this value plus one.
     */
    private int myCurId;
    @Nullable private final PsiElement myInvocationPoint;
    /**
     * Stays null until getSelfExpression first runs.
     */
    @Nullable private SymbolicExpression mySelf;
    @NotNull private final Project myProject;

    public SymbolicExpressionProviderImpl(@Nullable PsiElement invocationPoint, @NotNull Project project) {
        // ids of this provider start after those of the shared static expressions
        myCurId = ourGlobalCurId;
        myInvocationPoint = invocationPoint;
        myProject = project;
    }

    @NotNull
    @Override
    public Project getProject() {
        return myProject;
    }

    @Override
    @Nullable
    public PsiElement getInvocationPoint() {
        return myInvocationPoint;
    }

    @NotNull
    @Override
    public SymbolicExpression createSymbolicVariable() {
        // With the six shared constants, a new provider's first variable gets id 7; ids are unique
        // only within one provider plus the constants.
        return new LocalSymbolicVariableImpl(getIdAndIncrement());
    }

    @NotNull
    @Override
    public SymbolicExpression readAtEntryPoint(@NotNull final String name) {
        // The cached variable is returned first; only an unseen name allocates a new id.
        SymbolicExpression symbolicExpression = myEntryPointSymbolicVariables.get(name);

        if (symbolicExpression != null) {
            return symbolicExpression;
        }

        symbolicExpression = createSymbolicVariable();
        myEntryPointSymbolicVariables.put(name, symbolicExpression);
        return symbolicExpression;
    }

    @NotNull
    @Override
    public SymbolicExpression getSymbolicExpression(@NotNull RPsiElement e, @NotNull final SymbolicExecutionContext context) {
        // A cached hit skips parsing entirely, so an expression stored by setSymbolicExpression
        // wins over what the visitor would build.
        SymbolicExpression expression = myExpression2SymbolicVariables.get(e);

        if (expression != null) {
            return expression;
        }

        // The visitor receives this provider and the context, so building one element can request
        // sub-elements and allocate ids through the same instance.
        expression = PsiParsingVisitor.createSymbolicExpressionByPsiElement(e, this, context);

        // When the visitor cannot build anything, an unconstrained fresh variable keeps the result
        // non-null and stable for later lookups of the same element.
        if (expression == null) {
            expression = createSymbolicVariable();
        }

        // The entry is stored only after parsing returns.
        myExpression2SymbolicVariables.put(e, expression);
        return expression;
    }

    @Nullable
    @Override
    public SymbolicExpression tryGetSymbolicExpression(@NotNull final RPsiElement element) {
        // Never parses, so an element that was neither requested nor set gives null.
        return myExpression2SymbolicVariables.get(element);
    }

    @NotNull
    @Override
    public SymbolicExpression createMergedSymbolicExpression(@NotNull final SymbolicExpression one, @NotNull final SymbolicExpression another) {
        // Components of merged inputs are flattened one level, so merging M(a,b) with c gives
        // M(a,b,c) rather than a nested merge; duplicates are kept.
        final List<SymbolicExpression> result = new ArrayList<>();

        if (one instanceof MergedSymbolicExpression) {
            result.addAll(((MergedSymbolicExpression) one).getComponents());
        } else {
            result.add(one);
        }

        if (another instanceof MergedSymbolicExpression) {
            result.addAll(((MergedSymbolicExpression) another).getComponents());
        } else {
            result.add(another);
        }

        // The id is consumed even when the merge is discarded, so an oversized merge uses two ids.
        final MergedSymbolicExpressionImpl expression = new MergedSymbolicExpressionImpl(getIdAndIncrement(), result);
        // The comparison is strict: retained size 100 is kept, while 101 yields a fresh variable
        // with no attributes, dropping all components.
        if (expression.getRetainedSize() > MAX_SYMBOLIC_EXPRESSION_RETAINED_SIZE) {
            return new LocalSymbolicVariableImpl(getIdAndIncrement());
        }
        return expression;
    }

    @NotNull
    @Override
    public SymbolicExpression createMergedSymbolicExpression(@NotNull final List<SymbolicExpression> expressions) {
        // A single expression is returned unchanged and takes no id; an empty list still produces
        // a merged expression with no components.
        if (expressions.size() == 1) {
            return expressions.get(0);
        }

        final List<SymbolicExpression> result = new ArrayList<>();

        // Same one-level flattening as the two-argument overload, applied to each list entry in
        // order.
        for (final SymbolicExpression expression : expressions) {
            if (expression instanceof MergedSymbolicExpression) {
                result.addAll(((MergedSymbolicExpression) expression).getComponents());
            } else {
                result.add(expression);
            }
        }

        final MergedSymbolicExpressionImpl expression = new MergedSymbolicExpressionImpl(getIdAndIncrement(), result);
        if (expression.getRetainedSize() > MAX_SYMBOLIC_EXPRESSION_RETAINED_SIZE) {
            return new LocalSymbolicVariableImpl(getIdAndIncrement());
        }
        return expression;
    }

    @NotNull
    @Override
    public SymbolicExpression createPhiSymbolicExpression(@NotNull final SymbolicExpression condition,
                                                          @NotNull final Supplier<? extends SymbolicExpression> thenExpr,
                                                          @NotNull final Supplier<? extends SymbolicExpression> elseExpr) {
        // The branches are passed as Suppliers and the id source as a method reference, so
        // building the branches and drawing ids is left to the factory rather than happening here.
        final SymbolicExpression expression = PhiSymbolicExpressionImpl.tryCreatePhiSymbolicExpression(this::getIdAndIncrement,
                                                                                                       condition,
                                                                                                       thenExpr,
                                                                                                       elseExpr,
                                                                                                       this);
        // The same size cap as for merges applies to whatever the factory returned.
        if (expression.getRetainedSize() > MAX_SYMBOLIC_EXPRESSION_RETAINED_SIZE) {
            return new LocalSymbolicVariableImpl(getIdAndIncrement());
        }
        return expression;
    }

    @Override
    public void setSymbolicExpression(@NotNull final RPsiElement e, @NotNull final SymbolicExpression symbolicExpression) {
        // Replaces any cached or parsed expression for the element; later getSymbolicExpression
        // calls return this one.
        myExpression2SymbolicVariables.put(e, symbolicExpression);
    }

    @NotNull
    @Override
    public SymbolicCall createSymbolicCall(@NotNull final List<SymbolicCall.SymbolicArgumentInfo> collect,
                                           @NotNull final String name,
                                           @Nullable final SymbolicExpression receiver,
                                           final boolean isConstant, final boolean isBlockGiven) {
        // Calls are neither cached per element nor checked against the size cap.
        return new SymbolicCallImpl(getIdAndIncrement(), collect, name, receiver, isConstant, isBlockGiven);
    }

    @NotNull
    @Override
    public SymbolicExpression createTypedSymbolicExpression(@NotNull final SerializableType type) {
        // TRUE, FALSE and NIL map to the shared singletons, so such values are the same object in
        // every provider; other types get a fresh variable carrying only the type attribute.
        if (type.equals(SerializableTypeUtil.TRUE)) {
            return getTrueSymbolicExpression();
        }

        if (type.equals(SerializableTypeUtil.FALSE)) {
            return getFalseSymbolicExpression();
        }

        if (type.equals(SerializableTypeUtil.NIL)) {
            return getNilSymbolicExpression();
        }

        // The nil attribute is left unset here, unlike on the three singletons.
        final SymbolicExpression symbolicExpression = createSymbolicVariable();
        symbolicExpression.setAttributeValue(TypeAttribute.INSTANCE, type);
        return symbolicExpression;
    }

    @NotNull
    @Override
    public SymbolicExpression getTrueSymbolicExpression() {
        // Shared static instance, identical for every provider.
        return TRUE_SYMBOLIC_EXPRESSION;
    }

    @NotNull
    @Override
    public SymbolicExpression getFalseSymbolicExpression() {
        return FALSE_SYMBOLIC_EXPRESSION;
    }

    @NotNull
    @Override
    public SymbolicExpression getNilSymbolicExpression() {
        return NIL_SYMBOLIC_EXPRESSION;
    }

    @NotNull
    @Override
    public SymbolicExpression getBlockGivenSymbolicExpression() {
        // Shared static instance typed as boolean and marked non-nil.
        return BLOCK_GIVEN_SYMBOLIC_EXPRESSION;
    }

    @NotNull
    @Override
    public SymbolicExpression createNegationSymbolicExpression(@NotNull final SymbolicExpression operand) {
        // The id is drawn before the factory runs, whatever expression the factory returns.
        return NegationSymbolicExpressionImpl.tryCreateUnarySymbolicExpression(getIdAndIncrement(), operand, this);
    }

    @NotNull
    @Override
    public SymbolicExpression createBinarySymbolicExpression(@NotNull final SymbolicExpression leftOperand,
                                                             @NotNull final SymbolicExpression rightOperand,
                                                             @NotNull final BinarySymbolicExpression.OperationKind operationKind) {
        // Binary expressions are built directly with no size cap.
        return new BinarySymbolicExpressionImpl(getIdAndIncrement(), leftOperand, rightOperand, operationKind);
    }

    @Override
    public void registerMigratedSymbolicExpression(@NotNull final SymbolicExpression symbolicExpression) {
        // Marking is by id, so any expression with the same id counts as migrated afterwards.
        myMigratedSymbolicExpressions.add(symbolicExpression.getId());
    }

    @Override
    public boolean isMigratedSymbolicExpression(@NotNull final SymbolicExpression symbolicExpression) {
        return myMigratedSymbolicExpressions.contains(symbolicExpression.getId());
    }

    @NotNull
    @Override
    public SymbolicExpression getSelfExpression() {
        // Created once on first use, so self is the same variable for the whole run.
        if (mySelf == null) {
            mySelf = createSymbolicVariable();
        }
        return mySelf;
    }

    private int getIdAndIncrement() {
        // Pre-increment returns the new value; with myCurId at 6 the call returns 7 and leaves 7
        // stored.
        return ++myCurId;
    }
}
