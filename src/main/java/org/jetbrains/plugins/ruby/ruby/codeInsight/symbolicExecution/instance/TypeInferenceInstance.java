/*
 * Infers Ruby types by symbolic execution. A per-instruction step turns each variable read and
 * call site into a symbolic expression and records its type in the TypeInferenceComponent held by
 * the execution context. A call is resolved to a symbol through the inferred type of its receiver
 * or of self. It is then evaluated through type providers, annotations, or by substituting the
 * callee's summary (return value or yields) with the caller's arguments; a `yield` is answered by
 * inlining the current code block. Two counter fields, shared by all these evaluations, cap the
 * number of summary substitutions and are reset at each call site and at each yielded argument.
 * CallContext carries self, anchor, element, invocation point and current block, and is copied
 * with changes as evaluation moves into callees.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.Graph;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicContextComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionEngine;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProviderImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicTypeInferenceProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.TypeInferenceComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.TypeAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.MigrationVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.SymbolicCallEvaluationVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RVariableBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * Extends the base context instance with variable and call handling; the substitution counter and
 * limit are instance state that every nested evaluation started from this instance reads and
 * changes.
 */
public class TypeInferenceInstance extends SymbolicContextInstance {
    /**
     * Graph with no nodes and no edges, used by the static entry points that evaluate a single
     * expression without walking instructions; with it, isBlockCallToCodeBlock always returns
     * false because getOut yields nothing.
     */
    private static final Graph<Instruction> EMPTY_GRAPH = new Graph<Instruction>() {
        @NotNull
        @Override
        public Collection<Instruction> getNodes() {
            return Collections.emptyList();
        }

        @NotNull
        @Override
        public Iterator<Instruction> getIn(Instruction n) {
            return Collections.emptyIterator();
        }

        @NotNull
        @Override
        public Iterator<Instruction> getOut(Instruction n) {
            return Collections.emptyIterator();
        }
    };
    /**
     * Default budget of summary return-value substitutions for one call-site evaluation; once
     * evaluateReturnValueBySummary has been entered more than this many times since the last
     * reset, it returns the substituted expression without evaluating it further.
     */
    private static final int MAX_SUMMARY_SUBSTITUTION = 50;
    private static final int MAX_YIELD_SUMMARY_SUBSTITUTION = 10;

    /**
     * A symbolic call with this name is answered by getYieldCallResultExpression instead of being
     * resolved as a method.
     */
    public static final String YIELD = "yield";

    /**
     * Besides lookups, it is the default anchor of the CallContext built at each call site, the
     * context passed to RTypeUtil.getTypeForSelf, and the anchor given to the nested instance
     * created for inlining.
     */
    @NotNull
    private final Symbol myAnchor; // anchor for symbol lookups
    /**
     * Only isBlockCallToCodeBlock reads it here, to inspect successors of the current instruction.
     */
    @NotNull
    protected final Graph<Instruction> myGraph;
    /**
     * Incremented on each summary substitution; processCallAccess and evaluateSymbolicArgument set
     * it back to zero together with the limit below.
     */
    private int mySummarySubstitutionCounter = 0;
    private int mySummarySubstitutionLimit = 0;

    /**
     * Takes an existing provider; doInlining passes its own provider here so expressions made in
     * the nested run live in the same provider as the caller's.
     */
    public TypeInferenceInstance(@NotNull Symbol anchor,
                                 @NotNull Graph<Instruction> graph,
                                 @NotNull SymbolicExpressionProvider symbolicExpressionProvider) {
        super(symbolicExpressionProvider);
        myGraph = graph;
        myAnchor = anchor;
    }

    /**
     * Builds a fresh provider bound to the invocation point and to the anchor's project.
     */
    public TypeInferenceInstance(@NotNull Symbol anchor,
                                 @NotNull Graph<Instruction> graph,
                                 @Nullable PsiElement invocationPoint) {
        this(anchor, graph, new SymbolicExpressionProviderImpl(invocationPoint, anchor.getProject()));
    }

    /**
     * Runs the base step first, then the variable or call handling, and only then the context's
     * own step, so when the context processes the instruction any expression this instance stored
     * for the element is already in the provider.
     */
    @Override
    public void fun(SymbolicExecutionContext outContextHolder,
                    SymbolicExpressionProvider methodContext,
                    Instruction instruction) {
        super.fun(outContextHolder, methodContext, instruction);

        PsiElement element = instruction.getElement();

        // A null element matches neither instanceof test and gets only the default step.
        if (element instanceof RVariableBase) {
            processVariables(outContextHolder, (RVariableBase) element);
        } else if (element instanceof RPossibleCall || element instanceof RBinaryExpression) {
            processCallAccess(outContextHolder, instruction, (RPsiElement) element);
        }

        // default (also for RVariables)
        outContextHolder.fun(instruction, mySymbolicExpressionProvider);
    }

    /**
     * Single-query entry point: builds an instance over the empty graph anchored at the variable's
     * scope symbol, evaluates the variable's assigned expression in a fresh initial context, and
     * reads the resulting type from that same context's component.
     */
    @NotNull
    public static RType getTypeOfRVariable(@NotNull RVariableBase rVariable, @Nullable PsiElement invocationPoint) {
        Symbol symbolContext = SymbolUtil.getScopeContextWithCaching(rVariable);
        // A variable with no scope symbol makes this throw NullPointerException with the message
        // below.
        Objects.requireNonNull(symbolContext, "RVariableBase should have a context symbol");

        TypeInferenceInstance typeInferenceInstance = new TypeInferenceInstance(symbolContext, EMPTY_GRAPH, invocationPoint);
        SymbolicExecutionContext context = typeInferenceInstance.initialContext();
        SymbolicExpression varExpression = typeInferenceInstance.evaluateRVariable(context, rVariable, invocationPoint);
        return context.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(varExpression);
    }

    /**
     * Walks the FQN left to right: each part becomes a constant symbolic call whose receiver is
     * the evaluated previous part, and the last part is resolved to a symbol instead of evaluated;
     * for A::B::C, A and A::B are evaluated and C is looked up as a member of the type of A::B. An
     * empty FQN returns null.
     */
    @Nullable
    public static Symbol lookupConstant(@NotNull FQN fqn,
                                        @NotNull Symbol anchor,
                                        @NotNull RPsiElement element,
                                        @Nullable PsiElement invocationPoint) {
        TypeInferenceInstance typeInferenceInstance = new TypeInferenceInstance(anchor, EMPTY_GRAPH, invocationPoint);
        SymbolicExecutionContext context = typeInferenceInstance.initialContext();
        SymbolicExpressionProvider provider = typeInferenceInstance.getMethodContext();

        // Holds the expression of the previous path part; it is empty only before the first
        // iteration.
        Ref<SymbolicExpression> last = Ref.create();
        // Self is the provider's self expression and no code block is attached, so a yield met
        // during these evaluations has no block to inline.
        CallContext callContext = new CallContext(provider.getSelfExpression(), anchor, element, invocationPoint, null);

        List<String> path = fqn.asList();
        int size = path.size();
        for (int i = 0; i < size; ++i) {
            String part = path.get(i);
            // The first part is created without a receiver and so is looked up as a constant from
            // the anchor; later parts use the previous result as receiver.
            last.set(last.get() == null
                            ? provider.createSymbolicCall(Collections.emptyList(), part, null, true, false)
                            : provider.createSymbolicCall(Collections.emptyList(), part, last.get(), true, false));
            if (i == size - 1)
                return resolveSymbolicCall((SymbolicCall) last.get(), context, callContext);
            else
                last.set(typeInferenceInstance.evaluateSymbolicCall((SymbolicCall) last.get(), context, callContext));
        }

        return null;
    }

    @Override
    @NotNull
    protected List<SymbolicContextComponent> createComponents() {
        // The only component, which every getComponent(TypeInferenceComponent.class) call in this
        // class relies on.
        return Collections.singletonList(new TypeInferenceComponent(mySymbolicExpressionProvider));
    }

    /**
     * Handles a call or binary expression: parameters and local variables are not evaluated as
     * calls, block calls and assignments are left to the default step, and only elements whose
     * expression is a SymbolicCall are evaluated. The CallContext uses the element as both element
     * and invocation point and carries the attached block, if any.
     */
    private void processCallAccess(@NotNull SymbolicExecutionContext contextHolder,
                                   @NotNull Instruction instruction,
                                   @NotNull RPsiElement callableElement) {
        if (callableElement instanceof RIdentifier) {
            RIdentifier identifier = (RIdentifier) callableElement;
            if (identifier.isParameter()) {
                tryUpdateTypeForParameterUsingMethodAnnotationData(contextHolder, identifier);
                // parameters are not evaluated as calls
                return;
            }
            if (identifier.isLocalVariable()) {
                // local var parsed in processVariables method
                return;
            }
        }

        // The expression the provider currently holds for this element in this context.
        SymbolicExpression callAssigned = mySymbolicExpressionProvider.getSymbolicExpression(callableElement, contextHolder);

        if (!(callableElement instanceof RBlockCall) && !(callableElement instanceof RAssignmentExpression)) {
            if (callAssigned instanceof SymbolicCall) {
                RBlockCall blockCall = RBlockCallNavigator.getByCall(callableElement);
                final RCodeBlock rCodeBlock = blockCall != null ? blockCall.getBlock() : null;
                CallContext callContext = new CallContext(mySymbolicExpressionProvider.getSelfExpression(), myAnchor, callableElement, callableElement, rCodeBlock);
                TypeInferenceComponent component = contextHolder.getComponent(TypeInferenceComponent.class);
                // Receiverless calls are resolved through the type of self in resolveSymbolicCall,
                // so an unknown self type is filled in from the element and anchor before
                // evaluation.
                if (component.getTypeForSymbolicExpression(callContext.getSelf()) == REmptyType.INSTANCE) {
                    component.updateSymbolicExpressionType(callContext.getSelf(), RTypeUtil.getTypeForSelf(callableElement, myAnchor));
                }
                SymbolicCall call = (SymbolicCall) callAssigned;

                // When control flows from this call into its block, the call's own value is not
                // evaluated here; only the block's parameters receive types.
                if (isBlockCallToCodeBlock(instruction)) {
                    inferBlockParameterTypes(contextHolder, instruction, call, callContext);
                } else {
                    // Each call site starts with a fresh budget of MAX_SUMMARY_SUBSTITUTION
                    // substitutions.
                    mySummarySubstitutionCounter = 0;
                    mySummarySubstitutionLimit = MAX_SUMMARY_SUBSTITUTION;
                    SymbolicExpression symbolicReturnValue = evaluateSymbolicCall(call, contextHolder, callContext);
                    // Replaces the element's expression with the evaluated result, so later reads
                    // of this call see the substituted value.
                    mySymbolicExpressionProvider.setSymbolicExpression(callableElement, symbolicReturnValue);
                }
            }
        }
    }

    /**
     * Gives a parameter the type declared for it in the annotation data of its containing method.
     * Nothing changes when there is no annotation data, the identifier has no name, no type is
     * declared for that name, or the declared type resolves to null.
     */
    private void tryUpdateTypeForParameterUsingMethodAnnotationData(@NotNull SymbolicExecutionContext contextHolder,
                                                                    @NotNull RIdentifier identifier) {
        RContainer container = identifier.getParentContainer();
        MethodAnnotationData data = InferenceAndAnnotationsMerger.getAnnotationDataFromSymbolIfPossible(container);
        if (data == null)
            return;

        SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(identifier, contextHolder);
        RType type = Optional.ofNullable(identifier.getName())
                .map(it -> data.getParameterType(it))
                .map(it -> it.getType(mySymbolicExpressionProvider.getProject(), identifier))
                .orElse(null);
        if (type == null)
            return;

        contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(expression, type);
    }

    /**
     * Handles a read of a variable that local memory does not already hold. It first tries a type
     * taken straight from the resolved symbol (class or module type, then type by symbol); failing
     * that, it finds the declaring variable and evaluates its assigned expression, with a YARD
     * type on an instance variable taking precedence.
     */
    public void processVariables(@NotNull SymbolicExecutionContext contextHolder, @NotNull RVariableBase variable) {
        // local memory keeps a variable's value under its text, with its sigil ("@a", "$g")
        String name = variable.getText();
        // Declarations are skipped, and a value already in local memory means the flow has
        // assigned it here, so only unassigned reads continue.
        if (!variable.isDeclaration() && name != null && contextHolder.getLocalMemory().tryReadLocalValue(name) == null) {
            Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(variable.getReference());

            if (symbol == null) {
                return;
            }

            SymbolicExpression varExpression = mySymbolicExpressionProvider.getSymbolicExpression(variable, contextHolder);

            // A type already recorded for this expression is kept, and the symbol-derived type
            // below is only tried when none exists.
            if (RTypeUtil.isNullOrEmpty(
                    contextHolder.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(varExpression))) {
                RType rType = RTypeFactory.createModuleOrClassType(variable.getProject(), symbol);
                if (RTypeUtil.isNullOrEmpty(rType)) {
                    rType = RTypeFactory.createTypeBySymbol(symbol);
                }

                if (RTypeUtil.isNotEmpty(rType)) {
                    contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(varExpression, rType);
                    // A usable symbol-derived type ends the work; the declaration is not
                    // evaluated.
                    return;
                }
            }

            PsiElement element = symbol.getPsiElement();

            // When the symbol's element is not a variable, an attribute accessor is mapped to the
            // first field assignment it has; anything else yields null and the read keeps only its
            // current expression.
            RVariableBase varDeclPsi = element instanceof RVariableBase ? (RVariableBase) element : convertToAttrAssign(symbol, variable);
            if (varDeclPsi == null) {
                return;
            }

            // An instance variable with a non-empty YARD type gets a typed expression built from
            // that type instead of its evaluated assignment.
            if (varDeclPsi instanceof RInstanceVariable) {
                RInstanceVariable field = (RInstanceVariable) varDeclPsi;
                SerializableType type = field.getYardType();
                if (!type.equals(SerializableTypeUtil.EMPTY)) {
                    SymbolicExpression assignedSymbolicExpression = mySymbolicExpressionProvider.createTypedSymbolicExpression(type);
                    mySymbolicExpressionProvider.setSymbolicExpression(variable, assignedSymbolicExpression);
                    return;
                }
            }

            // The reading variable is the invocation point for this evaluation.
            SymbolicExpression assignedSymbolicExpression = evaluateRVariable(contextHolder, varDeclPsi, variable);
            mySymbolicExpressionProvider.setSymbolicExpression(variable, assignedSymbolicExpression);
        }
    }

    /**
     * Returns a fresh symbolic variable when nothing is assigned. Otherwise copies the assigned
     * expression and everything it depends on into this provider, evaluates the copy with a fresh
     * self under the variable's scope symbol, and guards against re-entering the same variable.
     */
    @NotNull
    private SymbolicExpression evaluateRVariable(@NotNull SymbolicExecutionContext contextHolder,
                                                 @NotNull RVariableBase variable,
                                                 @Nullable PsiElement invocationPoint) {
        SymbolicExpression variableExpression = variable.getAssignedSymbolicExpression();
        if (variableExpression == null) {
            return mySymbolicExpressionProvider.createSymbolicVariable();
        } else {
            // Expressions come out in topological order, and each one is migrated with the map of
            // those already migrated, so a later migration can refer to the copies made before it.
            List<SymbolicExpression> expressions = SymbolicExpressionUtil.getTopologicallySortedExpressions(Collections.singletonList(variableExpression));
            // migrate the assigned expressions into the current provider
            Map<SymbolicExpression, SymbolicExpression> caller2callee = new THashMap<>();
            expressions.forEach(it -> {
                SymbolicExpression migrated = MigrationVisitor.migrate(it, caller2callee, mySymbolicExpressionProvider);
                caller2callee.put(it, migrated);
                mySymbolicExpressionProvider.registerMigratedSymbolicExpression(migrated);
            });

            CallContext callContext = new CallContext(
                    mySymbolicExpressionProvider.createSymbolicVariable(),
                    Objects.requireNonNull(SymbolUtil.getScopeContextWithCaching(variable)),
                    variable,
                    invocationPoint,
                    null
            );
            Computable<SymbolicExpression> evaluate = () -> evaluateSymbolicExpression(contextHolder, caller2callee.get(variableExpression), callContext);
            // While the same variable is already being evaluated further up the stack,
            // RecursionManager returns null here and the variable's original assigned expression,
            // not the migrated copy, is returned.
            SymbolicExpression expression = RecursionManager.doPreventingRecursion(variable, false, evaluate);
            return ObjectUtils.notNull(expression, variableExpression);
        }
    }

    /**
     * Binds the block's parameters in local memory to expressions inferred for them. Only a call
     * that resolves to a symbol with exactly one declaration is handled; zero or several
     * declarations leave the parameters untouched.
     */
    private void inferBlockParameterTypes(@NotNull SymbolicExecutionContext contextHolder,
                                          @NotNull Instruction instruction,
                                          @NotNull SymbolicCall call,
                                          @NotNull CallContext callContext) {
        Symbol symbol = resolveSymbolicCall(call, contextHolder, callContext);
        if (symbol == null)
            return;

        Collection<PsiElement> declarations = symbol.getAllDeclarations(callContext.getInvocationPoint());
        if (declarations.size() == 1) {
            PsiElement methodDeclaration = ContainerUtil.getFirstItem(declarations);
            @NotNull final RCodeBlock block = getCodeBlock(instruction);
            final List<ArgumentInfo> argumentInfos;
            if (block.getBlockArguments() != null) {
                argumentInfos = block.getBlockArguments().getArgumentInfos();
            } else {
                // we need to take params like @1, @2, ..., @10
                contextHolder.getLocalMemory().clearNumberedParameters();
                argumentInfos = IntStream.iterate(1, i -> i + 1)
                        .limit(MAX_YIELD_SUMMARY_SUBSTITUTION)
                        .mapToObj(i -> new ArgumentInfo("@" + i, ArgumentInfo.Type.SIMPLE))
                        .collect(Collectors.toList());
            }

            // "each" on a delegated collection type: the first block parameter gets the element type
            if (!(methodDeclaration instanceof RMethodBase) &&
                    "each".equals(symbol.getName()) &&
                    call.getReceiver() != null) {
                RType type = contextHolder.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(call.getReceiver());
                if (type instanceof RCollectionType && type instanceof RDelegatedType) {
                    TypeInferenceComponent component = contextHolder.getComponent(TypeInferenceComponent.class);
                    SymbolicExpression expression = mySymbolicExpressionProvider
                            .createSymbolicVariable();

                    component.updateSymbolicExpressionType(
                            expression,
                            ((RCollectionType) type).getEachType());
                    contextHolder.getLocalMemory()
                            .writeLocalValue(
                                    argumentInfos.get(0).getName(),
                                    expression);
                }
            }

            // Annotation types from the called method and types inferred from its yields are
            // combined by the merger; the inferred side gives, for each block parameter, the merge
            // of what every yield passes to it.
            List<SymbolicExpression> blockParameterExpressions = InferenceAndAnnotationsMerger.mergeBlockParameterData(
                    argumentInfos, () -> getBlockParamTypesFromAnnotations(symbol, methodDeclaration),
                    () -> {
                        // Each yield from the callee summary, already substituted with the
                        // caller's arguments, is paired with the mapping of its arguments onto the
                        // block parameters.
                        List<Pair<SymbolicCall, Map<ArgumentInfo, ArgMapping.MappingRange>>> yieldExpressionsAndMappings = ContainerUtil.map(
                                computeYieldExpressions(contextHolder, call, callContext, methodDeclaration),
                                yieldCall -> Pair.create(yieldCall,
                                        mapSymbolicCallToArgumentList(yieldCall, argumentInfos))
                        );
                        return ContainerUtil.map(argumentInfos, argumentInfo -> {
                            List<SymbolicExpression> expressionsFromDifferentYields = ContainerUtil.mapNotNull(
                                    yieldExpressionsAndMappings,
                                    exprAndArgMapping -> {
                                        ArgMapping.MappingRange argumentRange = exprAndArgMapping.getSecond().get(argumentInfo);
                                        // Only a parameter mapped to exactly one yield argument
                                        // takes that argument; ranges of zero or several
                                        // arguments, as from splats, are skipped. For example, if
                                        // one yield passes a and another passes c to |x| and each
                                        // maps x to one argument, x gets the merge of a and c.
                                        if (argumentRange != null && argumentRange.count() == 1) {
                                            return exprAndArgMapping.getFirst()
                                                    .getArguments().get(argumentRange.first())
                                                    .getExpression();
                                        } else {
                                            return null;
                                        }
                                    }
                            );
                            // A parameter that no yield fills gets null instead of an empty merge.
                            return expressionsFromDifferentYields.isEmpty() ?
                                    null :
                                    mySymbolicExpressionProvider.createMergedSymbolicExpression(expressionsFromDifferentYields);
                        });
                    });

            // Parameters whose merged expression is null are not written, so they keep whatever
            // local memory already holds for them.
            StreamEx.zip(argumentInfos, blockParameterExpressions, Pair::create)
                    .filter(pair -> pair.getSecond() != null)
                    .forEach(pair -> contextHolder.getLocalMemory()
                            .writeLocalValue(pair.getFirst().getName(), pair.getSecond()));
        }
    }

    /**
     * Builds one typed expression per annotated yield parameter type; declarations that are not
     * RMethod, or that have no annotation data, give an empty list.
     */
    @NotNull
    private List<SymbolicExpression> getBlockParamTypesFromAnnotations(@NotNull Symbol methodSymbol,
                                                                      @NotNull PsiElement methodDeclaration) {
        MethodAnnotationData annotationData = InferenceAndAnnotationsMerger.getAnnotationDataFromSymbolIfPossible(methodSymbol, methodDeclaration);
        if (methodDeclaration instanceof RMethod && annotationData != null) {
            return ContainerUtil.map(annotationData.getYieldParameterTypes(),
                    (t) -> mySymbolicExpressionProvider.createTypedSymbolicExpression(t));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Evaluates every yield in the callee's summary with the caller's arguments substituted;
     * methods without a summary, summaries with more than MAX_YIELD_SUMMARY_SUBSTITUTION yields,
     * and declarations that are not RMethodBase give an empty list.
     */
    @NotNull
    private List<SymbolicCall> computeYieldExpressions(@NotNull SymbolicExecutionContext contextHolder,
                                                       @NotNull SymbolicCall call,
                                                       @NotNull CallContext callContext,
                                                       @NotNull PsiElement methodDeclaration) {
        final List<SymbolicCall> yields;
        if (methodDeclaration instanceof RMethodBase) {
            yields = StreamEx.of(methodDeclaration).toFlatList((it) -> {
                RMethodBase<?> methodBase = (RMethodBase<?>) it;
                // we definitely don't want to compute too much yields with symbolic execution
                Summary summary = methodBase.getSummary();
                if (summary != null && summary.getYields().size() <= MAX_YIELD_SUMMARY_SUBSTITUTION) {
                    // The new context uses the method as element, the call's receiver as self when
                    // there is one, and the method's scope as anchor; the code block is cleared,
                    // so a yield met while evaluating these expressions inlines nothing.
                    CallContext newCallContext = callContext.with(methodBase).with(call)
                            .with(Objects.requireNonNull(SymbolUtil.getScopeContextWithCaching(methodBase),
                                    "RMethodBase should have a parent scope"))
                            .resetCodeBlock();
                    return evaluateYieldedValuesBySummary(
                            call,
                            methodBase.getArgumentInfos(),
                            contextHolder,
                            summary,
                            newCallContext);
                } else {
                    return Collections.emptyList();
                }
            });
        } else {
            yields = Collections.emptyList();
        }

        return yields;
    }

    /**
     * Tries, in order: the registered type inference providers, globals, yield, then resolution to
     * a symbol. A resolved symbol is handled as a constant, as a module, class or file, as a
     * MultiSymbol merged over its alternatives, or by evaluateSymbolCallWithSymbol. An unresolved
     * call is returned unchanged.
     */
    @NotNull
    private SymbolicExpression evaluateSymbolicCall(@NotNull SymbolicCall symbolicCall,
                                                    @NotNull SymbolicExecutionContext contextHolder,
                                                    @NotNull CallContext callContext) {
        Symbol originAnchor = callContext.getAnchor();

        TypeInferenceComponent typeInferenceComponent = contextHolder.getComponent(TypeInferenceComponent.class);
        SymbolicExpression evaluatedCall = SymbolicTypeInferenceProvider.evaluateSymbolicCallFormProviders(symbolicCall, contextHolder, callContext,
                mySymbolicExpressionProvider, typeInferenceComponent);
        if (evaluatedCall != null) {
            return evaluatedCall;
        }

        // implementing special logic for globals
        if (symbolicCall.getName().startsWith("$")) {
            Project project = callContext.myAnchor.getProject();
            final Collection<RPsiElement> elements = RubySymbolNameIndex.find(project, symbolicCall.getName(), GlobalSearchScope.allScope(project));
            if (elements.size() == 1) {
                final RVariableBase first = (RVariableBase) elements.iterator().next();
                assert first.isDeclaration();
                final SymbolicExpression expression = first.getAssignedSymbolicExpression();
                return expression != null ? expression : symbolicCall;
            }
        }

        if (YIELD.equals(symbolicCall.getName())) {
            // A yield with no result from annotations or inlining becomes a fresh symbolic
            // variable.
            return Optional.ofNullable(
                    getYieldCallResultExpression(symbolicCall, contextHolder, callContext)).orElseGet(() -> mySymbolicExpressionProvider.createSymbolicVariable());
        }

        PsiElement element = callContext.getElement();
        // For an element other than a method, lookups start from the element's own scope; when the
        // element is a method, set by CallContext.with, the anchor already given in the context is
        // kept.
        if (!(element instanceof RMethod)) {
            Symbol anchorFromElement = SymbolUtil.getScopeContextWithCaching(element);
            if (anchorFromElement != null) {
                originAnchor = anchorFromElement;
            }
        }

        // The changed anchor is used only for this resolution; later evaluation below uses the
        // unchanged callContext.
        Symbol symbol = resolveSymbolicCall(symbolicCall, contextHolder, callContext.with(originAnchor));
        if (symbol == null) {
            return symbolicCall;
        }

        // constant refs
        if (symbol.getType() == Type.CONSTANT) {
            // A constant whose element is a variable evaluates to the variable's assigned value;
            // other constants fall through to the module and class check.
            PsiElement rvariable = symbol.getPsiElement();
            if (rvariable instanceof RVariableBase) {
                return evaluateRVariable(contextHolder, (RVariableBase) rvariable, callContext.getInvocationPoint());
            }
        }

        if (Types.MODULE_OR_CLASS_OR_FILE.contains(symbol.getType())) {
            // Modules, classes and files are typed as themselves and the call is returned with
            // that type recorded.
            RType rType = RTypeFactory.createModuleOrClassType(callContext.myElement.getProject(), symbol);
            if (RTypeUtil.isNotEmpty(rType)) {
                contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(symbolicCall, rType);
                return symbolicCall;
            }
        }

        // Each alternative gets its own copy of the call with the same arguments, name, receiver
        // and flags, because evaluateSymbolCallWithSymbol records types on the call it is given;
        // the copies keep those types apart, and the results are merged into one expression.
        if (symbol instanceof MultiSymbol) {
            final SymbolicExpression expression = mySymbolicExpressionProvider.createMergedSymbolicExpression(
                    Arrays.stream(((MultiSymbol) symbol).getSymbols())
                            .map(s -> evaluateSymbolCallWithSymbol(
                                    mySymbolicExpressionProvider.createSymbolicCall(symbolicCall.getArguments(),
                                            symbolicCall.getName(),
                                            symbolicCall.getReceiver(),
                                            symbolicCall.isConstant(),
                                            symbolicCall.isBlockGiven()),
                                    contextHolder, callContext, s)).collect(Collectors.toList())
            );
            mySymbolicExpressionProvider.registerMigratedSymbolicExpression(expression);
            return expression;
        } else {
            return evaluateSymbolCallWithSymbol(symbolicCall, contextHolder, callContext, symbol);
        }
    }

    /**
     * Combines the yield return type declared on the method that contains the element with the
     * value obtained by inlining the current code block; either side is null when its source is
     * missing.
     */
    @Nullable
    private SymbolicExpression getYieldCallResultExpression(@NotNull SymbolicCall symbolicCall,
                                                            @NotNull SymbolicExecutionContext contextHolder,
                                                            @NotNull CallContext callContext){
        return
                InferenceAndAnnotationsMerger.mergeBlockReturnData(
                        // yield return type from the annotation of the containing method
                        () -> {
                            RMethod coveringMethod = RubyPsiUtil.getContainingRMethod(callContext.getElement());
                            if (coveringMethod == null) {
                               return null;
                            } else {
                                return Optional.ofNullable(coveringMethod.getAnnotationData().getYieldReturnType())
                                        .map(type -> mySymbolicExpressionProvider.createTypedSymbolicExpression(type))
                                        .orElse(null);
                            }
                        },
                        () -> {
                            if (callContext.myCurrentCodeBlock == null) {
                                return null;
                            } else {
                                RCodeBlock codeBlock = callContext.myCurrentCodeBlock;
                                RBlockArgumentList arguments = codeBlock.getBlockArguments();
                                final SymbolicExecutionContext newContext;
                                if (arguments != null) {
                                    // When the block declares parameters they are bound to the
                                    // yield's arguments in a copy of the context; otherwise a
                                    // plain copy is used, so inlining never changes the caller's
                                    // context directly.
                                    newContext = createContextForInlining(symbolicCall, contextHolder, arguments, callContext);
                                } else {
                                    newContext = contextHolder.copy();
                                }
                                return doInlining(codeBlock, newContext, contextHolder);
                            }
                        }
                );
    }

    /**
     * Runs a nested engine over the block's control flow, starting from the given context and
     * sharing this provider. The block's value is the merge of the expressions of the elements
     * that precede its last instruction, and their non-empty types are copied into the caller's
     * component so they remain known after the nested run ends.
     */
    @NotNull
    private SymbolicExpression doInlining(@NotNull ControlFlowHolder controlFlowHolder,
                                          @NotNull SymbolicExecutionContext initialContext,
                                          @NotNull SymbolicExecutionContext calleeContext) {
        Instruction[] instructions = controlFlowHolder.getControlFlow().getInstructions();
        Graph<Instruction> graph = RControlFlowUtil.getGraphWithoutRBlockCall(instructions);
        SymbolicExecutionEngine<SymbolicExecutionContext, SymbolicExpressionProvider> engine = new SymbolicExecutionEngine<>(
                graph,
                new TypeInferenceInstance(myAnchor, graph, mySymbolicExpressionProvider) {
                    @Override
                    @NotNull
                    public SymbolicExecutionContext initialContext() {
                        return initialContext;
                    }
                });

        List<SymbolicExpression> returnExpressions = new ArrayList<>();
        engine.performSymbolicExecution(false);
        SymbolicExecutionContext context = engine.getResult().getInstruction2OutContext()
                .get(instructions[instructions.length - 1]);
        // When the engine produced no context for the last instruction, the block's value is
        // unknown and a fresh variable stands for it.
        if (context == null) {
            return mySymbolicExpressionProvider.createSymbolicVariable();
        }
        // Each predecessor of the last instruction that carries an Ruby PSI element contributes
        // its expression as one possible block value.
        for (Instruction it : instructions[instructions.length - 1].allPred()) {
            if (it.getElement() instanceof RPsiElement) {
                SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression((RPsiElement) it.getElement(), context);
                returnExpressions.add(expression);
            }
        }

        // copy the types inferred in the inlined block into the caller's context
        TypeInferenceComponent component = context.getComponent(TypeInferenceComponent.class);
        TypeInferenceComponent calleeComponent = calleeContext.getComponent(TypeInferenceComponent.class);

        SymbolicExpression returnValue = mySymbolicExpressionProvider.createMergedSymbolicExpression(returnExpressions);
        // The topological sort covers the expressions the results depend on as well, so those
        // types are copied too, not just the returned expressions'.
        for (SymbolicExpression expression : SymbolicExpressionUtil.getTopologicallySortedExpressions(returnExpressions)) {
            RType rType = component.getTypeForSymbolicExpression(expression);
            if (RTypeUtil.isNotEmpty(rType)) {
                calleeComponent.updateSymbolicExpressionType(expression, rType);
            }
        }
        return returnValue;
    }

    /**
     * Copies the caller context and binds each block parameter that maps to exactly one yield
     * argument to that argument evaluated in the copy; parameters without such a mapping stay
     * unbound.
     */
    @NotNull
    private SymbolicExecutionContext createContextForInlining(@NotNull SymbolicCall call,
                                                              @NotNull SymbolicExecutionContext contextHolder,
                                                              @NotNull RArgumentList argumentList,
                                                              @NotNull CallContext callContext) {
        SymbolicExecutionContext newContext = contextHolder.copy();
        Map<ArgumentInfo, ArgMapping.MappingRange> map = mapSymbolicCallToArgumentList(call, argumentList.getArgumentInfos());
        for (ArgumentInfo info : argumentList.getArgumentInfos()) {
            ArgMapping.MappingRange range = map.get(info);
            if (range != null && range.count() == 1) {
                newContext.getLocalMemory().writeLocalValue(
                        info.getName(),
                        evaluateSymbolicExpression(newContext, call.getArguments().get(range.first()).getExpression(), callContext));
            }
        }

        return newContext;
    }

    /**
     * Tries, in order: types from type providers, a type from a typed symbol, the backing field of
     * an attribute accessor, an argumentless class or module reference, and finally substitution
     * of a called method's summary with an annotated return type laid over it. Every case that
     * ends without returning gives back the call itself.
     */
    @NotNull
    private SymbolicExpression evaluateSymbolCallWithSymbol(@NotNull SymbolicCall symbolicCall,
                                                            @NotNull SymbolicExecutionContext contextHolder,
                                                            @NotNull CallContext callContext,
                                                            @NotNull Symbol symbol) {
        PsiElement element = callContext.getElement();
        RVariableBase variable = convertToAttrAssign(symbol, element);

        // A provider type is recorded on the call and ends evaluation at once.
        RType rType = RubyTypeProvider.createTypeBySymbolFromProviders(symbol);
        if (RTypeUtil.isNotEmpty(rType)) {
            contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(symbolicCall, rType);
            return symbolicCall;
        }

        RType typeFromTypedSymbol = RTypeUtil.getTypeFromTypedSymbol(element, symbol);
        if (RTypeUtil.isNotEmpty(typeFromTypedSymbol)) {
            // This branch records the type and then reaches the final return, so the call itself
            // is returned carrying that type.
            contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(symbolicCall, typeFromTypedSymbol);
        } else if (variable != null) {
            return evaluateRVariable(contextHolder, variable, element);
        } else if (symbol instanceof ClassModuleSymbol && symbolicCall.getArguments().size() == 0) {
            // An argumentless reference to a class or module becomes a typed expression named by
            // the symbol's full path, carrying the symbol's type.
            SymbolicExpression expression = mySymbolicExpressionProvider.createTypedSymbolicExpression(
                    SerializableTypeUtil.createFullyQualifiedType(symbol.getFQNWithNesting().getFullPath()));
            contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(expression, RTypeFactory.createTypeBySymbol(symbol));

            return expression;
        } else if (symbol instanceof PsiElementSymbol) {
            RMethodBase<?> calledMethod = (RMethodBase<?>) ObjectUtils.tryCast(symbol.getPsiElement(), RMethodBase.class);
            // A symbol whose element is not a method is returned unevaluated.
            if (calledMethod == null) return symbolicCall;
            Summary summary = calledMethod.getSummary();
            if (summary != null && summary.getReturnValue() != null) {
                CallContext newCallContext = callContext.with(calledMethod)
                        .with(symbolicCall)
                        .with(Objects.requireNonNull(SymbolUtil.getScopeContextWithCaching(calledMethod),
                                "RMethodBase should have a parent scope"));
                // The caller's block is kept only when evaluation started from a call element, so
                // a yield inside the callee's return value inlines that block only then.
                if (!(callContext.getElement() instanceof RPossibleCall)) {
                    newCallContext = newCallContext.resetCodeBlock();
                }
                SymbolicExpression expression = evaluateReturnValueBySummary(
                        symbolicCall,
                        calledMethod.getArgumentInfos(),
                        contextHolder,
                        summary,
                        newCallContext);

                // The annotated return type is resolved relative to the receiver's type, or to
                // self's type for a receiverless call.
                RType selfType;
                if (symbolicCall.getReceiver() != null) {
                    selfType = contextHolder.getComponent(TypeInferenceComponent.class)
                            .getTypeForSymbolicExpression(symbolicCall.getReceiver());
                } else {
                    selfType = contextHolder.getComponent(TypeInferenceComponent.class)
                            .getTypeForSymbolicExpression(callContext.getSelf());
                }
                PsiElement invocationPoint = callContext.getInvocationPoint();
                SerializableType serializableReturnTypeFromComment = SerializableTypeUtil.EMPTY;
                MethodAnnotationData methodAnnotationData = InferenceAndAnnotationsMerger.getAnnotationDataFromSymbolIfPossible(symbol, calledMethod);
                // YARD data may compute the return type from the actual argument elements; for a
                // binary expression the right operand is the single argument, so `a + b` passes
                // [b].
                if (invocationPoint instanceof RPossibleCall || invocationPoint instanceof RBinaryExpression) {
                    final List<RPsiElement> arguments;
                    if (invocationPoint instanceof RPossibleCall) {
                        arguments = ((RPossibleCall) invocationPoint).getArguments();
                    } else {
                        arguments = Collections.singletonList(((RBinaryExpression) invocationPoint).getRightOperand());
                    }
                    serializableReturnTypeFromComment = Optional.ofNullable(methodAnnotationData)
                            .map(it -> it.getYARDMethodData())
                            .map(it -> it.evaluateReturnValue(arguments, mySymbolicExpressionProvider.getProject()))
                            .orElse(SerializableTypeUtil.EMPTY);
                }
                // When the argument-based evaluation gives nothing, the plain declared return type
                // is used instead.
                if (SerializableTypeUtil.isEmpty(serializableReturnTypeFromComment) && methodAnnotationData != null) {
                    serializableReturnTypeFromComment = methodAnnotationData.getReturnType();
                }
                RType returnTypeFromComment = serializableReturnTypeFromComment
                        .resolve(mySymbolicExpressionProvider.getProject(), selfType, newCallContext.getInvocationPoint(),
                                newCallContext.getAnchor(), newCallContext.getElement());
                RType oldType = contextHolder.getComponent(TypeInferenceComponent.class).tryGetTypeForSymbolicExpression(expression);
                // The annotated type replaces the inferred one only when it is non-empty and not
                // presented as Object, when isMorePrecise does not answer NO, and when either
                // nothing was inferred or the called method is not in stubs.
                if (RTypeUtil.isNotEmpty(returnTypeFromComment) && !"Object".equals(returnTypeFromComment.getPresentableName()) &&
                        RTypeUtil.isMorePrecise(oldType, returnTypeFromComment) != ThreeState.NO &&
                        (RTypeUtil.isNullOrEmpty(oldType) || !RubyPsiUtil.isLocatedInStubs(calledMethod))) {
                    if (expression.getAttributeValue(TypeAttribute.INSTANCE) != null) {
                        expression.removeAttribute(TypeAttribute.INSTANCE);
                    }
                    contextHolder.getComponent(TypeInferenceComponent.class).updateSymbolicExpressionType(expression, returnTypeFromComment);
                }
                return expression;
            }
        }

        return symbolicCall;
    }

    /**
     * Substitutes the caller's arguments into the callee summary and evaluates the mapped return
     * value. After the budget is used up, for example on the 51st substitution since a call site
     * reset it to 50, the substituted expression comes back without further evaluation.
     */
    @NotNull
    private SymbolicExpression evaluateReturnValueBySummary(@NotNull SymbolicCall call,
                                                            @NotNull List<ArgumentInfo> argumentInfos,
                                                            @NotNull SymbolicExecutionContext contextHolder,
                                                            @NotNull Summary summary,
                                                            @NotNull CallContext callContext) {
        Map<SymbolicExpression, SymbolicExpression> callee2caller = buildCallee2CallerMapping(call, argumentInfos, summary);
        SymbolicExpression retValue = callee2caller.get(summary.getReturnValue());
        if (++mySummarySubstitutionCounter > mySummarySubstitutionLimit) {// avoid recursion
            return retValue;
        }

        return evaluateSymbolicExpression(contextHolder, retValue, callContext);
    }

    /**
     * Gives one rebuilt call per yield in the summary, each with its arguments substituted and
     * evaluated.
     */
    @NotNull
    private List<SymbolicCall> evaluateYieldedValuesBySummary(@NotNull SymbolicCall call,
                                                              @NotNull List<ArgumentInfo> argumentInfos,
                                                              @NotNull SymbolicExecutionContext contextHolder,
                                                              @NotNull Summary summary,
                                                              @NotNull CallContext callContext) {
        Map<SymbolicExpression, SymbolicExpression> callee2caller = buildCallee2CallerMapping(call, argumentInfos, summary);
        return summary.getYields().stream()
                .map(yield -> evaluateYield(contextHolder, callContext, callee2caller, yield))
                .collect(Collectors.toList());
    }

    /**
     * Evaluates each argument of the yield through the map and rebuilds the call with the same
     * name, receiver and constant flag; the rebuilt call is marked as having no block.
     */
    @NotNull
    private SymbolicCall evaluateYield(@NotNull SymbolicExecutionContext contextHolder,
                                       @NotNull CallContext callContext,
                                       @NotNull Map<SymbolicExpression, SymbolicExpression> caller2callee,
                                       @NotNull SymbolicCall yield) {
        List<SymbolicCall.SymbolicArgumentInfo> arguments = new ArrayList<>();
        for (SymbolicCall.SymbolicArgumentInfo argument : yield.getArguments()) {
            arguments.add(evaluateSymbolicArgument(contextHolder, caller2callee, argument, callContext));
        }

        return mySymbolicExpressionProvider.createSymbolicCall(
                arguments,
                yield.getName(),
                yield.getReceiver(),
                yield.isConstant(),
                false);
    }

    /**
     * Each yielded argument is evaluated through the map and wrapped with its original type and
     * key name.
     */
    @NotNull
    private SymbolicCall.SymbolicArgumentInfo evaluateSymbolicArgument(@NotNull SymbolicExecutionContext contextHolder,
                                                                       @NotNull Map<SymbolicExpression, SymbolicExpression> caller2callee,
                                                                       @NotNull SymbolicCall.SymbolicArgumentInfo argument,
                                                                       @NotNull CallContext callContext) {
        // use the lower substitution limit while evaluating yielded arguments
        mySummarySubstitutionCounter = 0;
        mySummarySubstitutionLimit = MAX_YIELD_SUMMARY_SUBSTITUTION;
        SymbolicExpression migratedArgument = evaluateSymbolicExpression(contextHolder,
                caller2callee.get(argument.getExpression()), callContext);
        return new SymbolicCall.SymbolicArgumentInfo(argument.getType(),
                argument.getKeyName(),
                migratedArgument);
    }

    @NotNull
    private SymbolicExpression evaluateSymbolicExpression(@NotNull SymbolicExecutionContext contextHolder,
                                                          @NotNull SymbolicExpression expression,
                                                          @NotNull CallContext callContext) {
        // The visitor walks the expression and hands each SymbolicCall in it back to
        // evaluateSymbolicCall with the same context and call context; that re-entry is the
        // recursion the substitution counters bound.
        return SymbolicCallEvaluationVisitor.evaluate(
                expression,
                mySymbolicExpressionProvider,
                (it) -> evaluateSymbolicCall(it, contextHolder, callContext)
        );
    }

    /**
     * Maps the callee's summary expressions to caller-side expressions. The block-given marker
     * maps to true or false, each formal parameter maps to its actual argument, and the return
     * value, the yields and everything they depend on are migrated through that map. For def m(x)
     * returning x.foo, the call m(a) maps x to a and migrates x.foo to a.foo.
     */
    @NotNull
    private Map<SymbolicExpression, SymbolicExpression> buildCallee2CallerMapping(@NotNull SymbolicCall call,
                                                                                  @NotNull List<ArgumentInfo> argumentInfos,
                                                                                  @NotNull Summary summary) {
        Map<ArgumentInfo, ArgMapping.MappingRange> argMap = mapSymbolicCallToArgumentList(call, argumentInfos);

        Map<SymbolicExpression, SymbolicExpression> callee2caller = new THashMap<>();
        SymbolicExpression blockGivenSymbolicExpression = call.isBlockGiven() ? mySymbolicExpressionProvider.getTrueSymbolicExpression()
                : mySymbolicExpressionProvider.getFalseSymbolicExpression();

        // The block-given marker inside the callee becomes a constant true or false depending on
        // whether this call passes a block.
        callee2caller.put(
                mySymbolicExpressionProvider.getBlockGivenSymbolicExpression(),
                blockGivenSymbolicExpression);

        for (int i = 0; i < argumentInfos.size(); ++i) {
            ArgumentInfo info = argumentInfos.get(i);
            ArgMapping.MappingRange range = argMap.get(info);
            // Parameters mapped to zero or several arguments, such as a splat or an omitted
            // optional parameter, get no entry.
            if (range != null && range.count() == 1) {
                callee2caller.put(summary.getSymbolicExpressionsForArguments().get(i),
                        call.getArguments().get(range.first()).getExpression());
            }
        }

        // The return value may be null and is then dropped, leaving only the yields.
        List<SymbolicExpression> symbolicExpression = StreamEx.of(summary.getReturnValue())
                .append(summary.getYields())
                .nonNull()
                .toList();

        List<SymbolicExpression> expressions = SymbolicExpressionUtil.getTopologicallySortedExpressions(symbolicExpression);

        // Parameter entries are already in the map, so each migrated expression refers to the
        // caller's arguments; in topological order, dependencies are migrated before the
        // expressions that use them.
        expressions.forEach(it -> {
            SymbolicExpression expression = callee2caller.put(it, MigrationVisitor.migrate(
                    it,
                    callee2caller,
                    mySymbolicExpressionProvider));
        });
        // Every value in the map is registered, the caller's argument expressions included.
        callee2caller.values().forEach(it -> mySymbolicExpressionProvider.registerMigratedSymbolicExpression(it));

        return callee2caller;
    }

    /**
     * Finds the symbol a call refers to. A receiverless constant is looked up from the anchor; a
     * receiverless method is looked up on self's type, with a module type unwrapped to its
     * original type; a call with a receiver is looked up on the receiver's type, with fields
     * excluded. An alias is replaced by the method it names.
     */
    @Nullable
    private static Symbol resolveSymbolicCall(@NotNull SymbolicCall symbolicCall,
                                              @NotNull SymbolicExecutionContext contextHolder,
                                              @NotNull CallContext callContext) {
        String name = symbolicCall.getName();
        PsiElement invocationPoint = callContext.getInvocationPoint();
        Symbol symbol;
        Symbol anchor = callContext.getAnchor();
        if (symbolicCall.getReceiver() == null) {
            if (symbolicCall.isConstant()) {
                symbol = SymbolUtil.lookupConstant(anchor, callContext.getElement(), FQN.of(name), Types.EMPTY_CONTEXT_RESOLVE_TYPES, invocationPoint);
            } else {// not a constant without arguments should have self!
                SymbolicExpression self = callContext.getSelf();
                RType selfType = contextHolder.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(self);
                if (selfType instanceof RModuleType) {
                    selfType = ((RModuleType) selfType).getOriginalType();
                }
                if (selfType instanceof RSymbolType) {
                    Symbol contextSymbol = ((RSymbolType) selfType).getSymbol();
                    symbol = SymbolUtil.lookupMethod(contextSymbol, FQN.of(name), Types.EMPTY_CONTEXT_RESOLVE_TYPES, invocationPoint);
                } else {
                    symbol = selfType.getMemberForName(name, Symbol.Filter.ACCEPT_ALL, invocationPoint);
                }
            }
        } else {
            RType type = contextHolder.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(symbolicCall.getReceiver());
            // A constant looked up on a module type uses the module's generic type.
            if (symbolicCall.isConstant() && type instanceof RModuleType) {
                type = ((RModuleType) type).getGenericType();
            }
            symbol = type.getMemberForName(name, s -> !Types.FIELDS.contains(s.getType()), invocationPoint);
        }

        if (symbol != null && symbol.getType() == Type.ALIAS) {
            symbol = SymbolUtil.getMethodSymbolByAlias(symbol);
        }

        return symbol;
    }

    /**
     * True when the instruction has exactly one successor carrying an Ruby PSI element and that
     * successor in turn has exactly one successor whose number is 0; any other shape gives false.
     */
    private boolean isBlockCallToCodeBlock(@NotNull Instruction instruction) {
        List<Instruction> instructions = StreamEx.of(myGraph.getOut(instruction)).toList();
        if (instructions.size() == 1 && instructions.get(0).getElement() instanceof RPsiElement) {
            instructions = StreamEx.of(myGraph.getOut(instructions.get(0))).toList();
            return instructions.size() == 1 && instructions.get(0).num() == 0;
        }
        return false;
    }

    /**
     * inferBlockParameterTypes calls this only after isBlockCallToCodeBlock has succeeded; an
     * element with no enclosing block call makes it throw IllegalArgumentException.
     */
    @NotNull
    private static RCodeBlock getCodeBlock(@NotNull Instruction instruction) {
        if ((instruction.getElement() instanceof RPsiElement)) {
            RBlockCall blockCall = RBlockCallNavigator.getByCall((RPsiElement) instruction.getElement());
            if (blockCall != null) {
                return blockCall.getBlock();
            }
        }

        throw new IllegalArgumentException("Instruction: " + instruction + "; element: " + instruction.getElement());
    }

    /**
     * Returns the first field assignment behind an attribute accessor, or null when the lookup
     * returns null or nothing.
     */
    @Nullable
    private static RVariableBase convertToAttrAssign(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
        Collection<RVariableBase> result = SymbolUtil.getFieldAssignmentsForAttributeAccessor(symbol, invocationPoint);
        return result != null && !result.isEmpty() ? result.iterator().next() : null;
    }

    /**
     * Maps the declared parameters to ranges of the call's arguments using each argument's key
     * name and type; when ArgMapping returns null, the empty map makes every parameter look
     * unmapped to callers.
     */
    @NotNull
    private static Map<ArgumentInfo, ArgMapping.MappingRange> mapSymbolicCallToArgumentList(@NotNull SymbolicCall call,
                                                                                            @NotNull List<ArgumentInfo> argumentInfos) {
        Map<ArgumentInfo, ArgMapping.MappingRange> map = ArgMapping.get(
                argumentInfos,
                index -> call.getArguments().get(index).getKeyName(),
                call.getArguments().stream().map(SymbolicCall.SymbolicArgumentInfo::getType).collect(Collectors.toList())
        );
        if (map == null) {
            return Collections.emptyMap();
        }
        return map;
    }

    /**
     * Immutable; the with methods and resetCodeBlock return copies with one field changed, except
     * that with(SymbolicCall) returns this when the call has no receiver.
     */
    public static class CallContext {
        /**
         * Expression whose inferred type decides where receiverless calls are looked up.
         */
        @NotNull
        private final SymbolicExpression mySelf;
        /**
         * Symbol from which constants and receiverless methods are resolved.
         */
        @NotNull
        private final Symbol myAnchor;
        /**
         * The element under evaluation; its scope may replace the anchor in evaluateSymbolicCall,
         * and its kind decides whether the code block is kept for a callee.
         */
        @NotNull
        private final RPsiElement myElement;
        @Nullable
        private final PsiElement myInvocationPoint;
        /**
         * Block that a yield inlines; null means a yield gets no inlined result.
         */
        @Nullable
        private final RCodeBlock myCurrentCodeBlock;

        public CallContext(@NotNull SymbolicExpression self,
                           @NotNull Symbol anchor,
                           @NotNull RPsiElement element,
                           @Nullable PsiElement invocationPoint,
                           @Nullable RCodeBlock codeBlock) {
            mySelf = self;
            myAnchor = anchor;
            myElement = element;
            myInvocationPoint = invocationPoint;
            myCurrentCodeBlock = codeBlock;
        }

        @NotNull
        public SymbolicExpression getSelf() {
            return mySelf;
        }

        @NotNull
        public Symbol getAnchor() {
            return myAnchor;
        }

        @NotNull
        public RPsiElement getElement() {
            return myElement;
        }

        @Nullable
        public PsiElement getInvocationPoint() {
            return myInvocationPoint;
        }

        /**
         * The receiver, when present, becomes self for evaluating inside the callee.
         */
        @NotNull
        private CallContext with(@NotNull SymbolicCall symbolicCall) {
            if (symbolicCall.getReceiver() != null) {
                return new CallContext(symbolicCall.getReceiver(), myAnchor, myElement, myInvocationPoint, myCurrentCodeBlock);
            }
            return this;
        }

        @NotNull
        private CallContext with(@NotNull Symbol anchor) {
            return new CallContext(mySelf, anchor, myElement, myInvocationPoint, myCurrentCodeBlock);
        }

        @NotNull
        private CallContext with(@NotNull RPsiElement element) {
            return new CallContext(mySelf, myAnchor, element, myInvocationPoint, myCurrentCodeBlock);
        }

        /**
         * Clears the block so a yield evaluated with the returned context inlines nothing.
         */
        private CallContext resetCodeBlock() {
            return new CallContext(mySelf, myAnchor, myElement, myInvocationPoint, null);
        }
    }
}
