/*
 * Gathers Ruby code-completion candidates: members of the type of the current context, variables
 * visible in scope, constants from the lexical nesting, and instance and class fields of the
 * context symbol and its ancestors. addLookupItems finds the context symbol for a position and
 * sends its type through addLookupItemsByType, which wraps addCompletionSymbols. That core routine
 * filters, de-duplicates and orders symbols before handing them to a consumer. Field completion
 * goes through collectFieldsInfo, which combines the type's members with instance variables found
 * in an index for each ancestor. A user-data flag marks the element being completed so that
 * implicit-local collection can skip it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import gnu.trove.THashSet;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FieldSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RSuperClassNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAllInstanceVariablesIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class ReferenceCompletionUtil {
    /**
     * Holds true on an element only while doWithReferenceCompletion runs; addScopeVariables reads
     * it to keep the identifier being completed out of the implicit local variables.
     */
    public static final Key<Boolean> REFERENCE_BEING_COMPLETED = Key.create("Ruby.ReferenceBeingCompleted");

    private ReferenceCompletionUtil() {
    }

    /**
     * The flag is cleared to null in finally, so an exception thrown by the runnable cannot leave
     * the element marked for later completions.
     */
    public static void doWithReferenceCompletion(@Nullable PsiElement element, @NotNull Runnable runnable) {
        REFERENCE_BEING_COMPLETED.set(element, true);
        try {
            runnable.run();
        } finally {
            REFERENCE_BEING_COMPLETED.set(element, null);
        }
    }

    /**
     * Context-type members are consumed before scope variables. If no context symbol can be found,
     * only scope variables are offered.
     */
    public static void addLookupItems(PsiElement position,
                                      @NotNull Predicate<Symbol> filter,
                                      Context completionContext,
                                      @NotNull Consumer<? super LookupElement> elementConsumer) {
        Symbol context = SymbolUtil.getScopeContextWithCaching(position);
        context = SymbolUtil.getSymbolRepresentingContext(context, completionContext);

        // Constant-path references such as A::B or ::B are flagged so that the lookup items for
        // members are built in colon-reference form.
        boolean isColonReference = position instanceof RColonReference || position instanceof RTopConstReference;

        if (context != null) {
            RType type = RTypeFactory.createTypeBySymbol(context);
            addLookupItemsByType(type, filter, null, isColonReference, position, elementConsumer);
        }

        addScopeVariables(position, filter, elementConsumer);
    }

    private static void addScopeVariables(PsiElement position,
                                          @NotNull Predicate<Symbol> filter,
                                          @NotNull Consumer<? super LookupElement> elementConsumer) {
        // Completion runs on a copy of the file, so the position is mapped back to the original
        // element before scope variables and their declarations are compared with it.
        position = CompletionUtil.getOriginalOrSelf(position);

        // Shared by both loops, so a name is offered once: a scope variable takes precedence over
        // an implicit local of the same name.
        final Set<String> names = new HashSet<String>();

        for (final ScopeVariable scopeVariable : ScopeUtil.collectScopeVariables(position)) {
            // Skips the variable that is first declared at the caret itself, which would otherwise
            // propose the identifier being typed.
            if (position == scopeVariable.getFirstDeclaration()) {
                continue;
            }

            String name = scopeVariable.getName();
            final Symbol symbol = SymbolUtil.createSymbolByScopeVariable(scopeVariable, name, position.getProject());
            // Fields are left to field completion. The filter runs before the name is recorded, so
            // a rejected symbol does not block a later one with the same name.
            if (Types.FIELDS.contains(symbol.getType()) || !filter.test(symbol)) {
                continue;
            }

            if (names.contains(name)) {
                continue;
            }

            names.add(name);

            final Type type = scopeVariable.getType();
            final Icon icon;
            // Parameters, locals and instance fields get their own icons; any other scope variable
            // type gets the static mark.
            if (type == Type.METHOD_PARAMETER) {
                icon = AllIcons.Nodes.Parameter;
            } else if (type == Type.LOCAL_VARIABLE) {
                icon = AllIcons.Nodes.Variable;
            } else if (type == Type.INSTANCE_FIELD) {
                icon = RubyIcons.Ruby.Nodes.Variable;
            } else {
                icon = AllIcons.Nodes.StaticMark;
            }

            final String typeText = type.getPresentableName();

            RubyCompletionGrouping grouping = SymbolLookupUtil.determineGroupingByType(type);

            RubyLookupElement lookupElement = new RubyPsiLookupElement(
                    name, null, typeText, scopeVariable.getFirstDeclaration(), true, icon
            );
            // A type without a grouping falls back to GENERAL; the grouping value becomes the sort
            // priority of the item.
            int groupingValue = (grouping != null ? grouping : RubyCompletionGrouping.GENERAL).getValue();
            elementConsumer.consume(PrioritizedLookupElement.withPriority(lookupElement, groupingValue));
        }

        for (RIdentifier identifier : ScopeUtil.collectImplicitLocalVariables(position)) {
            String name = identifier.getName();
            // Nameless identifiers, names already offered, and the identifier currently flagged as
            // being completed are skipped.
            if (name == null || names.contains(name) || identifier.getUserData(REFERENCE_BEING_COMPLETED) != null) {
                continue;
            }

            names.add(name);

            final Icon icon = AllIcons.Nodes.Variable;
            final String typeText = Type.LOCAL_VARIABLE.getPresentableName();

            // Implicit locals always use the local-or-parameter group, unlike scope variables,
            // whose group is derived from their type.
            RubyCompletionGrouping grouping = RubyCompletionGrouping.LOCAL_OR_PARAMETER;

            RubyLookupElement lookupElement = new RubyPsiLookupElement(
                    name, null, typeText, identifier, true, icon
            );
            elementConsumer.consume(PrioritizedLookupElement.withPriority(lookupElement, grouping.getValue()));
        }

    }

    /**
     * Turns each symbol from addCompletionSymbols into a lookup element, drawing it in bold when
     * the type is typed and the symbol is declared directly in the type's birth symbol.
     */
    public static void addLookupItemsByType(@NotNull RType type,
                                            @NotNull Predicate<Symbol> filter,
                                            @Nullable String prefixText,
                                            boolean isColonReference,
                                            @NotNull PsiElement position,
                                            @NotNull Consumer<? super LookupElement> lookupConsumer) {

        RTypeUtil.getBirthTypeAccess(type);
        Symbol birthTypeSymbol = RTypeUtil.getBirthTypeSymbol(type);
        Consumer<Symbol> symbolConsumer = symbol -> {
            // Singleton classes are unwrapped on both sides so that class-level methods compare
            // equal to their class. Example: a method in the singleton class of Foo, with birth
            // symbol Foo, ends up with parent Foo and is shown bold.
            Symbol parent = symbol.getParentSymbol();
            if (parent instanceof SingletonClassSymbol) {
                parent = ((SingletonClassSymbol) parent).getOriginSymbol();
            }
            Symbol birthSymbol = birthTypeSymbol;
            if (birthSymbol instanceof SingletonClassSymbol) {
                birthSymbol = ((SingletonClassSymbol) birthSymbol).getOriginSymbol();
            }
            boolean showBold = type.isTyped() && parent != null && parent.equals(birthSymbol);

            LookupElement lookupElement = SymbolLookupUtil.createLookupItemBySymbol(
                    symbol, birthTypeSymbol, type, Objects.requireNonNull(symbol.getName()), showBold, isColonReference, true
            );

            // The factory may decline a symbol by returning null; such symbols produce no item.
            if (lookupElement != null) {
                lookupConsumer.consume(lookupElement);
            }
        };

        addCompletionSymbols(type, filter, prefixText, position, symbolConsumer);
    }

    /**
     * Collects members of the type, plus constants from nesting or the generic type where they
     * apply. Each distinct symbol is passed once, with PSI-backed symbols first and RDoc symbols
     * after them.
     */
    public static void addCompletionSymbols(@NotNull RType type,
                                            @NotNull Predicate<Symbol> filter,
                                            @Nullable String prefixText,
                                            @NotNull PsiElement position,
                                            @NotNull Consumer<? super Symbol> consumer) {
        // True when the receiver is a class-level access, for example a call on a class rather
        // than on an instance.
        boolean typeIsClass = RTypeUtil.getBirthTypeAccess(type) == Access.CLASS;

        // The overridden-name filter is a single stateful instance shared by both filters below.
        // Because the predicates use and(), it only records names that have already passed the
        // type test and the caller's filter.
        Predicate<Symbol> defaultFilter = filter.and(createOverriddenFilter(type));

        TypeSet classModuleConstantTypes = SymbolUtil.getClassModuleConstantTypes();
        // For class-level receivers, class, module and constant symbols are kept out of the member
        // query; they come in through constantFilter from the nesting or the generic type instead.
        Predicate<Symbol> methodLookupFilter = typeIsClass
                ? Symbol.Filter.byTypes(classModuleConstantTypes).negate().and(defaultFilter)
                : defaultFilter;
        Predicate<Symbol> constantFilter = Symbol.Filter.byTypes(classModuleConstantTypes).and(defaultFilter);

        Collection<Symbol> members = prefixText != null
                ? type.getMembersForPrefix(prefixText, methodLookupFilter, position)
                : type.getMembers(methodLookupFilter, position);
        // Starts as an alias of members and is copied before anything is appended, so the
        // collection returned by getMembers is not modified.
        Collection<Symbol> constants = members;

        // When completing a constant, constants visible from its enclosing lexical nesting are
        // added after the type's members.
        if (position instanceof RConstant) {
            final List<Symbol> results = new ArrayList<Symbol>();
            SymbolUtil.processMembersInNesting(
                    (RConstant) position,
                    symbol -> {
                        // Lets completion abort during a long nesting walk. Returning true
                        // continues the walk.
                        ProgressManager.checkCanceled();
                        if (constantFilter.test(symbol)) {
                            results.add(symbol);
                        }
                        return true;
                    }
            );

            constants = new ArrayList<Symbol>(members);
            constants.addAll(results);
        }

        // For a module used at class level, constants of its generic type are added as well.
        if (typeIsClass && type instanceof RModuleType) {
            constants = new ArrayList<Symbol>(constants);
            constants.addAll(((RModuleType) type).getGenericType().getMembers(constantFilter, position));
        }

        // Members, nesting results and generic-type members can overlap, so equal symbols are
        // dropped after their first occurrence.
        Set<Symbol> processedSymbols = new THashSet<Symbol>();
        List<Symbol> documentationSymbols = new ArrayList<Symbol>();
        // Name, type and parent of each PSI-backed symbol already emitted; an RDoc symbol with the
        // same triple is suppressed.
        Set<Trinity<String, Type, Symbol>> psiElementsProcessedSymbols = new THashSet<Trinity<String, Type, Symbol>>();

        for (Symbol symbol : constants) {
            // add returns false for a symbol already seen, which skips it.
            if (!processedSymbols.add(symbol)) {
                continue;
            }
            String s = symbol.getName();
            if (s == null) {
                continue;
            }
            if (symbol instanceof RDocSymbol) {
                documentationSymbols.add(symbol); // RDoc symbols are deferred until all PSI-based ones have been processed
                continue;
            }
            if (symbol instanceof PsiElementSymbol) {
                // Example: a PSI method foo in class Foo records (foo, its type, Foo). An RDoc foo
                // with the same type and parent is then dropped, while an RDoc bar with no PSI
                // twin is still emitted after all PSI symbols.
                psiElementsProcessedSymbols.add(Trinity.create(s, symbol.getType(), symbol.getParentSymbol()));
            }
            consumer.consume(symbol);
        }
        for (Symbol symbol : documentationSymbols) {
            if (!psiElementsProcessedSymbols.contains(
                    Trinity.create(symbol.getName(), symbol.getType(), symbol.getParentSymbol()))) {
                consumer.consume(symbol);
            }
        }
    }

    /**
     * Maps the syntactic spot to a restriction on what may be completed: a superclass position
     * needs a class or module, an include or extend argument needs a module, and a raise or fail
     * argument needs an exception. Any other spot returns null.
     */
    @Nullable
    public static CompletionResolveContext getContextType(@NotNull PsiElement element) {
        // Checked first, so the superclass case wins over the call-argument cases.
        if (RSuperClassNavigator.getByPsiElement(element) != null) {
            return CompletionResolveContext.CLASS_OR_MODULE_REQUIRED;
        }
        RCall call = RCallNavigator.getByRArgument(element);
        if (call != null) {
            RubyCallType<?> callType = call.getCallType();
            if (callType == RubyIncludeExtendCallTypes.INCLUDE_CALL || callType == RubyIncludeExtendCallTypes.EXTEND_CALL) {
                return CompletionResolveContext.MODULE_REQUIRED;
            }
            if (callType == RubyCallTypes.RAISE_CALL || callType == RubyCallTypes.FAIL_CALL) {
                return CompletionResolveContext.EXCEPTION_REQUIRED;
            }
        }
        return null;
    }

    /**
     * Completes the symbol arguments of attribute calls. Fields always pass the filter; attribute
     * methods pass only as RDoc symbols.
     */
    public static void collectCompletionForAttrArgs(@NotNull PsiElement positionElement,
                                                    @NotNull Consumer<? super LookupElement> elementConsumer) {
        Predicate<Symbol> filter = Symbol.Filter.byTypes(Types.FIELDS).or(
                Symbol.Filter.byTypes(Types.ATTR_METHODS).and(symbol -> symbol instanceof RDocSymbol));

        BiConsumer<Symbol, Boolean> symbolConsumer = (symbol, bold) -> {
            String fieldName = symbol.getName();
            if (fieldName == null) {
                return;
            }
            // Writer names lose their trailing '=', so "name=" is offered as "name".
            fieldName = StringUtil.trimEnd(fieldName, '=');

            final PsiElement declaration = symbol.getPsiElement();
            // Only RField declarations get a field icon, a grouping and bold. Any other
            // declaration, such as an RDoc attribute method, yields a plain non-bold item with no
            // explicit priority.
            if (declaration instanceof RField) {
                RField field = (RField) declaration;
                RubyCompletionGrouping group = getGroupingByFieldSymbol(symbol, bold);

                LookupElement lookupElement = PrioritizedLookupElement.withPriority(new RubyLookupElement(
                        fieldName, null, null, bold, RFieldPresentationUtil.getIcon(field), null
                ), group.getValue());
                elementConsumer.consume(lookupElement);
            } else {
                elementConsumer.consume(new RubyLookupElement(
                        fieldName, null, null, false, RubyIcons.Ruby.Nodes.Variable, null
                ));
            }
        };

        // false keeps a field that has the same name as the position in the index results.
        collectFieldsInfo(positionElement, filter, symbolConsumer, false);
    }

    /**
     * Completes field references, prefixing each name with its sigil and showing the declaring
     * container as the type text.
     */
    public static void collectFieldsCompletion(@NotNull PsiElement positionElement,
                                               @NotNull Consumer<? super LookupElement> elementConsumer) {

        Predicate<Symbol> filter = Symbol.Filter.byTypes(Types.FIELDS_OR_ATTRS);
        BiConsumer<Symbol, Boolean> symbolConsumer = (symbol, bold) -> {
            String fieldName = symbol.getName();
            if (fieldName == null) {
                return;
            }
            fieldName = StringUtil.trimEnd(fieldName, '=');

            Type type = symbol.getType();
            @Nullable String typeText = RContainerPresentationUtil.getPresentableSymbolName(symbol.getParentSymbol(), positionElement);
            // Example: a class attribute "count=" is trimmed to "count" and offered as "@@count";
            // an instance field "x" becomes "@x".
            String prefix = Types.CLASS_FIELD_OR_ATTRS.contains(symbol.getType()) ? "@@" : "@";

            final RubyCompletionGrouping grouping = getGroupingByFieldSymbol(symbol, bold);
            RubyLookupElement element = new RubyLookupElement(
                    prefix + fieldName, null, typeText, bold,
                    SymbolLookupUtil.getLookupItemIcon(type, null), null
            );
            elementConsumer.consume(PrioritizedLookupElement.withPriority(element, grouping.getValue()));
        };

        // true drops index hits named like the position itself, so the field being typed is not
        // suggested back.
        collectFieldsInfo(positionElement, filter, symbolConsumer, true);
    }

    /**
     * Emits fields in two passes: first the members of the context type through
     * addCompletionSymbols, then instance variables that the index records for the context symbol
     * and each of its ancestors. Each is paired with a bold flag that is true when the field's
     * parent is the context symbol.
     */
    private static void collectFieldsInfo(@NotNull PsiElement positionElement,
                                          @NotNull Predicate<Symbol> filter,
                                          @NotNull BiConsumer<? super Symbol, ? super Boolean> symbolConsumer,
                                          boolean excludePsiNameInUndefinedFields) {

        // Strips the dummy identifier that IntelliJ inserts at the caret in the completion copy.
        // Example: "fooIntellijIdeaRulezzz" becomes "foo".
        final String psiName = positionElement instanceof PsiNamedElement
                ? StringUtil.trimEnd(Objects.requireNonNull(((PsiNamedElement) positionElement).getName()), "IntellijIdeaRulezzz")
                : null;


        Context context = Context.getContext(positionElement);
        final Symbol symbol = SymbolUtil.getSymbolRepresentingContext(SymbolUtil.getScopeContextWithCaching(positionElement), context);
        // Without a context symbol there is no type to query and no ancestors to search, so
        // nothing is emitted.
        if (symbol == null) {
            return;
        }
        RType type = RTypeFactory.createTypeBySymbol(symbol);
        // Bold is computed against the context symbol, not against the ancestor that owns the
        // field.
        Consumer<Symbol> adapter = fieldSymbol -> symbolConsumer.accept(fieldSymbol, symbol.equals(fieldSymbol.getParentSymbol()));
        addCompletionSymbols(type, filter, null, positionElement, adapter);

        for (ResolveAncestor ancestor : SymbolHierarchy.getAncestorsCaching(symbol, positionElement)) {
            final Symbol ancestorSymbol = ancestor.getSymbol();
            Project project = symbol.getProject();

            // The index is keyed by the ancestor's full nested path and searched in all scope, so
            // it also finds instance variables assigned in project and library code that are not
            // members of the type.
            for (RInstanceVariable field : RubyAllInstanceVariablesIndex.find(
                    project,
                    ancestorSymbol.getFQNWithNesting().getFullPath(),
                    GlobalSearchScope.allScope(project)
            )) {
                String name = field.getName();

                if (psiName != null && excludePsiNameInUndefinedFields && psiName.equals(name)) {
                    continue;
                }

                PsiElementSymbol<RInstanceVariable> fieldSymbol = new FieldSymbol(field, name, ancestorSymbol);

                // Index results go straight to the adapter and are tested only against the
                // caller's filter.
                if (filter.test(fieldSymbol)) {
                    adapter.consume(fieldSymbol);
                }
            }
        }
    }

    @Nullable
    private static String getPresentableName(@NotNull Symbol symbol) {
        String name = symbol.getName();
        if (name == null) {
            return null;
        }

        if (symbol.getType() == Type.INSTANCE_FIELD) {
            return "@" + name;
        }

        if (symbol.getType() == Type.CLASS_FIELD) {
            return "@@" + name;
        }

        if (symbol.getType() == Type.GLOBAL_VARIABLE) {
            return '$' + name;
        }

        return name;
    }

    @NotNull
    private static Predicate<Symbol> createOverriddenFilter(@NotNull RType type) {
        // Delegating wrappers are peeled off until the underlying type is reached, so the check
        // below applies to the real symbol.
        RType originalType = type;
        while (originalType instanceof RDelegatedType) {
            originalType = ((RDelegatedType) originalType).getOriginalType();
        }

        // A type that is not symbol-based yields null here and falls through to the accept-all
        // filter.
        Symbol original = ObjectUtils.doIfCast(originalType, RSymbolType.class, RSymbolType::getSymbol);

        // Unless the original is a ClassModuleSymbol that cannot have overloaded members, every
        // symbol passes.
        if (!(original instanceof ClassModuleSymbol) || ((ClassModuleSymbol) original).canHaveOverloadedMembers()) {
            return symbol -> true;
        }

        // Accepts only the first symbol for each presentable name and rejects later ones. It holds
        // state, so one instance belongs to a single addCompletionSymbols call; a null name also
        // passes only once.
        return new Predicate<Symbol>() {
            @NotNull
            private final Set<String> myVisitedNames = new HashSet<String>();

            @Override
            public boolean test(Symbol symbol) {
                return myVisitedNames.add(getPresentableName(symbol));
            }
        };
    }

    /**
     * Non-bold fields inherited from Kernel or Object get their own group. Other fields are split
     * into class or instance groups, each with a bold variant. Example: a bold class attribute
     * gets CLASS_FIELDS_BOLD, and a non-bold instance field of Object gets
     * KERNEL_OR_OBJECT_CHILDREN.
     */
    @NotNull
    private static RubyCompletionGrouping getGroupingByFieldSymbol(@NotNull Symbol fieldSymbol, boolean bold) {
        String parentFQN = ObjectUtils.doIfNotNull(
                fieldSymbol.getParentSymbol(), s -> s.getFQNWithNesting().getFullPath()
        );

        // A field without a parent has a null path and falls through to the class and instance
        // checks below.
        if (!bold && ("Kernel".equals(parentFQN) || "Object".equals(parentFQN))) {
            return RubyCompletionGrouping.KERNEL_OR_OBJECT_CHILDREN;
        }
        if (Types.CLASS_FIELD_OR_ATTRS.contains(fieldSymbol.getType())) {
            return bold ? RubyCompletionGrouping.CLASS_FIELDS_BOLD : RubyCompletionGrouping.CLASS_FIELDS;
        }
        return bold ? RubyCompletionGrouping.INSTANCE_FIELDS_BOLD : RubyCompletionGrouping.INSTANCE_FIELDS;
    }
}
