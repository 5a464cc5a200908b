/*
 * Finds, for Ruby methods, constants, classes and modules, the symbols they override and the
 * symbols that override them. Upward, processOverriddenSymbols walks the symbol hierarchy of the
 * method's parent and hands on only the same-named symbols that come after the method itself.
 * Downward, addAllDerived gathers derived class and module symbols breadth-first, and
 * getOverridingSymbolsImpl then scans each derived container for members of the same name. Derived
 * classes are found by resolving each indexed candidate's superclass, and derived modules by
 * resolving include and extend calls; both are checked against the starting symbol's nesting FQN.
 * No state is shared between calls, and results are kept in insertion order in LinkedHashSets.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Predicate;
import com.intellij.util.containers.Queue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type.CLASS;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type.CONSTANT;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type.MODULE;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types.METHODS_LIKE;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types.MODULE_OR_CLASS;

public class RubyOverrideImplementUtil {

    /**
     * Only static helpers live here, so the private constructor stops instances from being
     * created.
     */
    private RubyOverrideImplementUtil() {
    }

    /**
     * Find overridden methods for supplied method. <br>
     * Overridden methods may be defined in super class or in module
     *
     * @param method method for which overridden methods will be found
     * @return list of overridden methods
     */
    @NotNull
    public static List<PsiElement> getOverriddenMethods(@NotNull RMethod method) {
        final Symbol symbol = SymbolUtil.getSymbolByContainer(method);
        // Matching in the hierarchy walk is by name, so a symbol with no name or an empty name can
        // match nothing and yields an empty list.
        if (symbol == null || StringUtil.isEmpty(symbol.getName())) {
            return Collections.emptyList();
        }

        // Passes every method type and isNearest false, so all overridden methods found along the
        // hierarchy are collected, not just the first.
        return getOverriddenMethods(symbol, symbol.getName(), SymbolUtil.getMethodTypes(), false);
    }

    /**
     * Find overridden methods for supplied method. <br>
     * Overridden methods may be defined in super class or in module
     *
     * @return list of overridden methods
     */
    @NotNull
    public static List<PsiElement> getOverriddenMethods(@NotNull Symbol methodSymbol,
                                                        @NotNull String name,
                                                        @NotNull TypeSet types,
                                                        boolean isNearest) {
        final Type type = methodSymbol.getType();
        // Overrides are only looked up for method-like symbols; any other type gives an empty list
        // rather than an error.
        if (!METHODS_LIKE.contains(type)) return Collections.emptyList();
        final Symbol parent = methodSymbol.getParentSymbol();
        final PsiElement method = methodSymbol.getPsiElement();
        if (parent == null || method == null) return Collections.emptyList();
        final List<PsiElement> result = new ArrayList<>();
        // The method's own PSI element serves as the invocation point, so super symbols are
        // resolved from where the method is declared.
        processOverriddenSymbols(methodSymbol, name, method, symbol -> {
            if (types.contains(symbol.getType())) {
                ContainerUtil.addIfNotNull(result, symbol.getPsiElement());
                // Returning false stops the walk, so with isNearest set the first match of an
                // accepted type ends the search. Matches of other types return true and let the
                // walk continue.
                return !isNearest;
            }
            return true;
        });
        return result;
    }

    /**
     * Process super symbols for supplied method. <br>
     * Symbols whose parent has the same FQN as the method parent are skipped
     * without calling the processor
     *
     * @param method            method for which super symbols will be found
     * @param name              name of method
     * @param invocationPoint   point in which method will be invoked
     * @param processor         function, which process method
     * @return stop of processor at some step
     */
    public static boolean processSuperSymbols(@NotNull Symbol method,
                                              @NotNull String name,
                                              @Nullable PsiElement invocationPoint,
                                              @NotNull Processor<? super Symbol> processor) {
        final Symbol methodParent = method.getParentSymbol();
        // With no parent the FQN falls back to FQN.INVALID, so any candidate whose parent is also
        // missing compares equal and is skipped.
        final FQN methodParentFqn = methodParent != null ? methodParent.getFQNWithNesting() : FQN.INVALID;
        final Processor<? super Symbol> filteringProcessor = symbol -> {
            final Symbol parent = symbol.getParentSymbol();
            final FQN parentFqn = parent != null ? parent.getFQNWithNesting() : FQN.INVALID;
            // A symbol whose parent has the same nesting FQN as the method's parent returns true
            // and is skipped, so other definitions in a container of the same name never reach the
            // caller's processor.
            return methodParentFqn.equals(parentFqn) || processor.process(symbol);
        };
        return processOverriddenSymbols(method, name, invocationPoint, filteringProcessor);
    }

    /**
     * Process overridden symbols for supplied symbol. <br>
     * Overridden symbol may be defined in super class or in module like methods
     *
     * @param method          searched symbol
     * @param name            symbol name
     * @param invocationPoint point in which searched symbol will be invoked
     * @param processor       processor of found methods
     * @return stop of processor at some step
     */
    public static boolean processOverriddenSymbols(@NotNull Symbol method,
                                                   @NotNull String name,
                                                   @Nullable PsiElement invocationPoint,
                                                   @NotNull Processor<? super Symbol> processor) {
        // A return of true means the walk was not stopped, so a symbol that is not method-like is
        // treated as having nothing left to process.
        if (!METHODS_LIKE.contains(method.getType())) return true;

        final Symbol parent = method.getParentSymbol();
        final PsiElement methodElement = method.getPsiElement();
        if (parent == null || methodElement == null) return true;

        // Hierarchy symbols are compared to this element by identity, so the method is first
        // mapped to its original element, which lets it match when methodElement belongs to a
        // copied file.
        final PsiElement originalMethodElement = PsiUtilCore.getOriginalElement(methodElement, RMethod.class);
        // A Ref holds the flag because the anonymous processor below cannot reassign a captured
        // local variable.
        final Ref<Boolean> methodSeen = new Ref<>(false);
        return SymbolHierarchy.processSymbolChildren(parent, new SymbolProcessor() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean process(@NotNull Symbol symbol) {
                // Lets a user cancel a long hierarchy walk, since checkCanceled throws when the
                // current progress has been cancelled.
                ProgressManager.checkCanceled();
                // Only symbols with exactly the requested name are considered; all others are
                // passed over and the walk continues.
                if (!name.equals(symbol.getName())) return true;
                // Symbols met before the method itself are ignored. If the walk yields A, then the
                // method, then B, only B reaches the processor, so the method's own definition and
                // anything before it never count as overridden.
                if (symbol.getPsiElement() == originalMethodElement) {
                    methodSeen.set(true);
                }
                else if (methodSeen.get()) {
                    // The processor's return value is passed straight back, so a false from the
                    // caller stops the whole walk.
                    return processor.process(symbol);
                }
                return true;
            }

            @Nullable
            @Override
            public PsiElement getInvocationPoint() {
                return invocationPoint;
            }
        });
    }

    public static String classMembersToString(@NotNull List<? extends ClassMember> list) {
        StringBuilder builder = new StringBuilder();
        for (ClassMember member : list) {
            builder.append(member.getText()).append("\n");
        }
        // Each member's text is followed by a newline, and trim removes the final one. An empty
        // list gives an empty string.
        return builder.toString().trim();
    }

    /**
     * @return all inheritors of passed element
     */
    public static Collection<RContainer> getOverridingElements(RContainer container) {
        return getOverridingElementsImpl(container, false);
    }

    @NotNull
    public static Collection<RConstant> getOverridingElements(@NotNull RConstant constant) {
        // The constant is wrapped in a symbol of type CONSTANT so that getOverridingSymbolsImpl
        // takes its member branch and accepts only constants among the derived containers.
        PsiElementSymbol<RConstant> symbol = new PsiElementSymbol<>(constant, constant.getName(), Type.CONSTANT);
        return ContainerUtil.mapNotNull(getOverridingSymbols(symbol), child -> ObjectUtils.tryCast(child.getPsiElement(), RConstant.class));

    }

    @NotNull
    public static Collection<? extends Symbol> getOverridingSymbols(@NotNull Symbol symbol) {
        // The symbol's own element serves as the invocation point for every superclass and module
        // resolution during the search.
        return getOverridingSymbolsImpl(symbol, false, symbol.getPsiElement());
    }

    /**
     * @return direct inheritors of passed element
     */
    public static Collection<RContainer> getNearestOverridingElements(RContainer container) {
        return getOverridingElementsImpl(container, true);
    }

    @NotNull
    private static Collection<RContainer> getOverridingElementsImpl(@Nullable RContainer container, boolean isNearest) {
        final Symbol symbol = SymbolUtil.getSymbolByContainer(container);
        // A container that maps to no symbol has no inheritors to look for.
        if (symbol == null) {
            return Collections.emptyList();
        }

        // Derived symbols whose element is not an RContainer are dropped by tryCast, so the result
        // can be smaller than the symbol set.
        return ContainerUtil.mapNotNull(getOverridingSymbolsImpl(symbol, isNearest, container),
                child -> ObjectUtils.tryCast(child.getPsiElement(), RContainer.class));
    }

    private static Set<? extends Symbol> getOverridingSymbolsImpl(@NotNull Symbol symbol,
                                                                  boolean isNearest,
                                                                  @Nullable PsiElement invocationPoint) {
        // The LinkedHashSet drops duplicate symbols while keeping them in the order they were
        // found.
        final Set<Symbol> result = new LinkedHashSet<>();
        if (symbol instanceof ClassModuleSymbol) {
            // For a class or module, the overriders are the derived containers themselves, so they
            // are collected straight into the result.
            addAllDerived(((ClassModuleSymbol)symbol), result, invocationPoint, isNearest);
        }
        else if (symbol.getPsiElement() instanceof RMethod || symbol.getType() == CONSTANT) {
            final Symbol parentSymbol = symbol.getParentSymbol();
            // A method or constant whose parent is not a class or module has no derived
            // containers, so the search ends with an empty set.
            if (!(parentSymbol instanceof ClassModuleSymbol)) return Collections.emptySet();

            final String name = symbol.getFQNWithNesting().getShortName();
            final PsiElement declaration = symbol.getPsiElement();
            final Predicate<Symbol> acceptor;
            if (declaration instanceof RMethod) {
                // Overrides of a method must be method-like symbols backed by an RMethod element.
                // Overrides of a constant only need to have type CONSTANT.
                acceptor = candidate -> METHODS_LIKE.contains(candidate.getType()) && candidate.getPsiElement() instanceof RMethod;
            }
            else {
                acceptor = candidate -> candidate.getType() == CONSTANT;
            }
            final SymbolProcessor processor = new SymbolProcessor() {
                @Override
                public String getName() {
                    return name;
                }

                @Nullable
                @Override
                public PsiElement getInvocationPoint() {
                    return invocationPoint;
                }

                @Override
                public boolean process(@NotNull Symbol symbol) {
                    // Returning false once the walk reaches the original declaration stops the
                    // walk for this subclass only. Members found at or beyond the declaring
                    // container are never added, and the loop moves on to the next subclass.
                    if(symbol.getPsiElement() == declaration){
                        return false;
                    }
                    if (acceptor.apply(symbol)) {
                        result.add(symbol);
                    }
                    return true;
                }
            };
            final Set<ClassModuleSymbol> subclassSymbols = new LinkedHashSet<>();
            // Derived containers of the declaring class or module are gathered first; each is then
            // searched for same-named members.
            addAllDerived((ClassModuleSymbol)parentSymbol, subclassSymbols, invocationPoint, isNearest);
            for (ClassModuleSymbol subclass : subclassSymbols) {
                // The return value is ignored on purpose, because stopping inside one subclass
                // must not end the search of the others.
                SymbolHierarchy.processSymbolChildren(subclass, processor);
            }
        }
        return result;
    }

    /**
     * Adds all classes derived from the passed class to overridingElements
     */
    public static void addDerivedClasses(@NotNull RContainer rClass, Set<? super RContainer> overridingElements) {
        final Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
        // Only plain classes are expanded; a module or any other symbol leaves overridingElements
        // untouched.
        if (!(symbol instanceof ClassModuleSymbol) || symbol.getType() != CLASS) return;

        final Set<ClassModuleSymbol> overridingSymbols = new LinkedHashSet<>();
        addAllDerived(((ClassModuleSymbol)symbol), overridingSymbols, rClass, false);
        // Derived symbols whose element is not an RContainer are skipped.
        for (ClassModuleSymbol overridingSymbol : overridingSymbols) {
            final PsiElement element = overridingSymbol.getPsiElement();
            if (element instanceof RContainer) {
                overridingElements.add(((RContainer)element));
            }
        }
    }

    private static void addAllDerived(@NotNull ClassModuleSymbol symbol,
                                      @NotNull Set<? super ClassModuleSymbol> overridingSymbols,
                                      @Nullable PsiElement invocationPint,
                                      boolean isNearest) {
        // A breadth-first queue. Each container pulled from it contributes its direct derived
        // containers, which are then queued in turn.
        final Queue<ClassModuleSymbol> queue = new Queue<>(4);
        queue.addLast(symbol);
        while (!queue.isEmpty()) {
            final Set<ClassModuleSymbol> derivedSymbols = new LinkedHashSet<>();
            final ClassModuleSymbol classModuleSymbol = queue.pullFirst();
            addDerivedSymbols(classModuleSymbol, derivedSymbols, invocationPint);
            for (ClassModuleSymbol derivedSymbol : derivedSymbols) {
                // add returns false for a symbol already collected, so each symbol is queued once
                // and a cycle or diamond in the hierarchy cannot loop forever.
                if (overridingSymbols.add(derivedSymbol)) {
                    queue.addLast(derivedSymbol);
                }
            }

            // With isNearest the method returns after the first pass, so only direct derivations
            // of the starting symbol are collected.
            if (isNearest) return;
        }
    }

    private static void addDerivedSymbols(@NotNull ClassModuleSymbol symbol, @NotNull Set<? super ClassModuleSymbol> overridingSymbols, @Nullable PsiElement invocationPint) {
        // Classes are matched by superclass and modules by include or extend calls; any other
        // symbol type adds nothing.
        if (symbol.getType() == CLASS) {
            addDerivedSymbolsByClass(symbol, overridingSymbols, invocationPint);
        }
        else if (symbol.getType() == MODULE) {
            addDerivedSymbolsByModule(symbol, overridingSymbols, invocationPint);
        }
    }

    private static void addDerivedSymbolsByClass(@NotNull ClassModuleSymbol classSymbol,
                                                 @NotNull Set<? super ClassModuleSymbol> overridingSymbols,
                                                 @Nullable PsiElement invocationPoint) {

        // An ordinary class has its subclasses looked up directly.
        if (!(classSymbol instanceof SingletonClassSymbol)) {
            addDerivedSymbolsByClassImpl(classSymbol, overridingSymbols, invocationPoint);
            return;
        }
        // A singleton class is handled through its origin. For a singleton class of A, the
        // subclasses B of A are found and B's singleton class is added for each.
        Symbol originalSymbol = ((SingletonClassSymbol)classSymbol).getOriginSymbol();
        if (!(originalSymbol instanceof ClassModuleSymbol)) {
            return;
        }
        Set<ClassModuleSymbol> classes = new LinkedHashSet<>();
        addDerivedSymbolsByClassImpl(((ClassModuleSymbol)originalSymbol), classes, invocationPoint);
        for (ClassModuleSymbol derivedClassSymbol : classes) {
            final ClassModuleSymbol singletonClassSymbol = (ClassModuleSymbol)derivedClassSymbol.getSingletonClassSymbol();
            if (singletonClassSymbol != null) {
                overridingSymbols.add(singletonClassSymbol);
            }
        }
    }

    private static void addDerivedSymbolsByClassImpl(@NotNull ClassModuleSymbol classSymbol,
                                                     @NotNull Set<? super ClassModuleSymbol> overridingSymbols,
                                                     @Nullable PsiElement invocationPoint) {
        final FQN fqn = classSymbol.getFQNWithNesting();
        final String name = fqn.getShortName();
        final Project project = classSymbol.getProject();
        // The inheritance index is keyed by short name, so it can return unrelated classes that
        // share the name. Each candidate is therefore checked below.
        for (RPsiElement candidate : RubyInheritanceIndex.find(project, name, GlobalSearchScope.allScope(project))) {
            ProgressManager.checkCanceled();
            if (candidate instanceof RClass) {
                final Symbol symbol = ((RClass)candidate).resolveSuperClassSymbol(invocationPoint);
                // A candidate counts only when its superclass, resolved from the invocation point,
                // has exactly the starting class's nesting FQN. For example, a superclass
                // Other::Foo does not match Foo.
                if (symbol == null || !symbol.getFQNWithNesting().equals(fqn)) {
                    continue;
                }

                final Symbol container = SymbolUtil.getSymbolByContainer(((RContainer)candidate));
                // The candidate is added only when its container resolves to a class or module
                // symbol.
                if (container instanceof ClassModuleSymbol) {
                    overridingSymbols.add(((ClassModuleSymbol)container));
                }
            }
        }
    }

    private static void addDerivedSymbolsByModule(@NotNull ClassModuleSymbol moduleSymbol,
                                                  @NotNull Set<? super ClassModuleSymbol> overridingSymbols,
                                                  @Nullable PsiElement invocationPoint) {
        // Modules are compared by FQN with nesting, as classes are against the candidate's
        // superclass FQN.
        final FQN fqn = moduleSymbol.getFQNWithNesting();
        // The index is searched by short name only; the full FQN check happens after each module
        // is resolved.
        final String name = fqn.getShortName();
        final Project project = moduleSymbol.getProject();
        for (PsiElement candidate : RubyInheritanceIndex.find(project, name, GlobalSearchScope.allScope(project))) {
            ProgressManager.checkCanceled();
            // For modules, only call candidates matter, since inclusion happens through method
            // calls.
            if (candidate instanceof RCall) {
                final RCall rCall = (RCall)candidate;
                // The scope in which the call appears; with no such scope the call cannot be
                // resolved.
                Symbol context = SymbolUtil.getScopeContextWithCaching(rCall);
                if (context == null) continue;

                final boolean isInclude = RubyCallTypes.isIncludeCall(rCall);
                final boolean isExtend = RubyCallTypes.isExtendCall(rCall);
                if (!isInclude && !isExtend) continue;

                // The FQNs the call's arguments refer to, checked one at a time against the
                // module's short name.
                List<FQN> data = rCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS);
                for (FQN callFQN : data) {
                    // A cheap short-name check comes before the costlier constant lookup.
                    if (!callFQN.getShortName().equals(name)) continue;
                    Symbol symbol = SymbolUtil.lookupConstant(context, rCall, callFQN, MODULE.asSet(), invocationPoint);
                    // An argument counts only when it resolves to a module whose nesting FQN
                    // equals the starting module's.
                    if (symbol instanceof ClassModuleSymbol && symbol.getFQNWithNesting().equals(fqn)) {
                        FQN callerFQN = FQN.of(rCall.getCommand()).getCallerFQN();
                        // When the command carries a receiver, shown by a caller FQN other than
                        // INVALID, the target becomes the class or module that receiver names
                        // instead of the enclosing scope.
                        if (!callerFQN.equals(FQN.INVALID)) {
                            context = SymbolUtil.lookupConstant(context, rCall, callerFQN, MODULE_OR_CLASS, invocationPoint);
                        }
                        // If the target is not a class or module, the call is abandoned without
                        // adding anything.
                        if (!(context instanceof ClassModuleSymbol)) break;

                        // Extending a module adds its methods to the target's singleton class, so
                        // that singleton class is recorded rather than the target itself.
                        if (isExtend) {
                            final Symbol singletonClassSymbol = context.getSingletonClassSymbol();
                            if (singletonClassSymbol instanceof ClassModuleSymbol) {
                                overridingSymbols.add(((ClassModuleSymbol)singletonClassSymbol));
                            }
                            break;
                        }
                        // Including a module makes the target itself a derived container. The
                        // break ensures each call contributes at most one symbol.
                        overridingSymbols.add(((ClassModuleSymbol)context));
                        break;
                    }
                }
            }
        }
    }
}
