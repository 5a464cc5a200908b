/*
 * Resolves Ruby symbols such as constants, classes, modules, methods, aliases, local variables and
 * declaration elements. It combines the registered RubySymbolProvider extensions with PSI and
 * index lookups, lexical nesting resolution and member-hierarchy traversal. Most lookups follow
 * one order: providers first, then special FQN forms (self, anonymous, singleton), then nesting or
 * index lookup, and last the members of the context symbol's hierarchy. Containers become symbols
 * through getSymbolByContainer, which also asks providers before falling back to the built-in
 * symbol classes. Member enumeration goes through SymbolHierarchy.processSymbolChildren with
 * SymbolProcessor instances, whose process result decides whether traversal continues; the
 * provider-extended type sets are built lazily once and shared in static fields.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.TypeInferenceInstance;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AnonymousClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ScopeSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolContainerUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RVariableBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class SymbolUtil {
  private static final Logger LOG = Logger.getInstance(SymbolUtil.class);
  /**
   * Name used by getMethodMissing; it is parsed once with fromString and reused for every lookup.
   */
  private static final FQN METHOD_MISSING_FQN = FQN.Builder.fromString("method_missing");
  /**
   * Each lazy type set below is computed on first access as a base set unioned with every
   * provider's contribution, then reused for the life of the class. For example, the class set
   * starts as CLASS alone and grows by whatever getClassTypes of each provider returns.
   */
  private static final NotNullLazyValue<TypeSet> ourMethodTypesValue = NotNullLazyValue.createValue(
    () -> unionTypesFromProviders(Types.METHODS_LIKE, RubySymbolProvider::getMethodTypes));
  private static final NotNullLazyValue<TypeSet> ourClassTypesValue = NotNullLazyValue.createValue(
    () -> unionTypesFromProviders(Type.CLASS.asSet(), RubySymbolProvider::getClassTypes));
  private static final NotNullLazyValue<TypeSet> ourModuleTypesValue = NotNullLazyValue.createValue(
    () -> unionTypesFromProviders(Type.MODULE.asSet(), RubySymbolProvider::getClassTypes));
  private static final NotNullLazyValue<TypeSet> ourClassModuleConstantTypesValue = NotNullLazyValue.createValue(
    () -> unionTypesFromProviders(Types.MODULE_OR_CLASS_OR_CONSTANT, RubySymbolProvider::getClassTypes));
  /**
   * Starts empty, so it holds only what providers report; lookupConstant and lookupMethod union it
   * into the caller's types.
   */
  private static final NotNullLazyValue<TypeSet> ourNonQualifiedReferenceTypesValue = NotNullLazyValue.createValue(
    () -> unionTypesFromProviders(TypeSet.EMPTY, RubySymbolProvider::getNonQualifiedTypes));

  /**
   * Holds only static members, so instances are never needed.
   */
  private SymbolUtil() {
  }

  @SuppressWarnings("MethodMayBeStatic")
  @Deprecated
  @Nullable
  public static Symbol findConstantByFQN(@NotNull Project project,
                                         @NotNull Type type,
                                         @NotNull String fqn,
                                         @Nullable PsiElement invocationPoint) {
    // Passes the whole string as the single element of the path list instead of parsing it, and
    // sets the flag argument to false.
    return findConstantByFQN(project,
                             type,
                             FQN.Builder.create(Collections.singletonList(fqn), false),
                             invocationPoint);
  }

  @SuppressWarnings("MethodMayBeStatic")
  @Nullable
  public static Symbol findConstantByFQN(@NotNull Project project,
                                         @NotNull Type type,
                                         @NotNull FQN fqn,
                                         @Nullable PsiElement invocationPoint) {
    // Only class, module or constant types are accepted here, and the check runs only when
    // assertions are enabled.
    assert Types.MODULE_OR_CLASS_OR_CONSTANT.contains(type) : "Incorrect method usage";

    return findConstantByFQN(project, type.asSet(), fqn, invocationPoint);
  }

  @SuppressWarnings("MethodMayBeStatic")
  @Nullable
  public static Symbol findConstantByFQN(@NotNull Project project,
                                         @NotNull FQN fqn,
                                         @Nullable PsiElement invocationPoint) {
    // Uses the full class/module/constant type set, so any of those kinds may match.
    return findConstantByFQN(project, Types.MODULE_OR_CLASS_OR_CONSTANT, fqn, invocationPoint);
  }

  /**
   * @deprecated use {@link #findConstantByFQN(Project, FQN, PsiElement)}
   */
  @SuppressWarnings("MethodMayBeStatic")
  @Deprecated
  @Nullable
  public static Symbol findConstantByFQN(Project project, @NotNull String fqn) {
    // No invocation point is passed, so providers and index lookups get null for it.
    return findConstantByFQN(project, Types.MODULE_OR_CLASS_OR_CONSTANT, FQN.Builder.create(Collections.singletonList(fqn), false), null);
  }

  @SuppressWarnings("MethodMayBeStatic")
  @Nullable
  public static Symbol findConstantByFQN(@NotNull Project project,
                                         @NotNull TypeSet types,
                                         @NotNull FQN fqn,
                                         @Nullable PsiElement invocationPoint) {
    // The INVALID sentinel is compared by identity and short-circuits every later step.
    if (fqn == FQN.INVALID) {
      return null;
    }

    // Providers are asked against a project-wide root symbol that has no file, and a provider
    // answer wins over every built-in path below.
    Symbol symbolFromProvider = findSymbolFromProviders(getRootSymbol(project), fqn, types, invocationPoint);
    if (symbolFromProvider != null) {
      return symbolFromProvider;
    }

    // Anonymous FQNs are turned into symbols directly instead of being searched in the index.
    if (AnonymousDefiningCallType.isAnonymousFQN(fqn)) {
      return AnonymousClassModuleSymbol.create(project, fqn, invocationPoint);
    }

    // Index/PSI lookup for a container with this FQN; a found container is converted through
    // providers and then the built-in mapping.
    RContainer container = RubyFQNUtil.findContainerByFQN(project, types, fqn, invocationPoint);
    if (container != null) {
      return getSymbolByContainer(container);
    }

    // Singleton-class FQNs are handled only when CLASS is requested: the caller part is resolved
    // recursively with the same types, and its singleton class symbol is returned.
    if (RObjectClass.isSingletonFQN(fqn) && types.contains(Type.CLASS)) {
      FQN parentFQN = fqn.getCallerFQN();
      Symbol parentSymbol = findConstantByFQN(project, types, parentFQN, invocationPoint);
      if (parentSymbol != null) {
        return parentSymbol.getSingletonClassSymbol();
      }
    }

    return null;
  }

  /**
   * A symbol counts as top level when it has no parent or its parent is a file symbol.
   */
  public static boolean isTopLevelSymbol(@NotNull Symbol symbol) {
    Symbol parent = symbol.getParentSymbol();
    return parent == null || parent.getType() == Type.FILE;
  }

  @Nullable
  public static Symbol findMethod(@NotNull Symbol anchor,
                                  @NotNull String name,
                                  @NotNull TypeSet types,
                                  @Nullable PsiElement invocationPoint) {
    // Method lookup must not ask for class, module or constant types; the intersection with that
    // set has to be empty. The plain name is then parsed into an FQN.
    assert TypeSet.EMPTY.equals(Types.MODULE_OR_CLASS_OR_CONSTANT.intersect(types)) : "Incorrect method usage, types: " + types;

    return lookupMethod(anchor, FQN.Builder.fromString(name), types, invocationPoint);
  }

  @SuppressWarnings("MethodMayBeStatic")
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
  @Nullable
  public static Symbol findMethod(@NotNull Symbol anchor,
                                  @NotNull String name,
                                  TypeSet types,
                                  Context context,
                                  PsiElement invocationPoint) {
    // The anchor is first mapped to its instance-side or singleton-side symbol for the context,
    // and the anchor itself is used when that mapping gives null.
    return findMethod(ObjectUtils.chooseNotNull(getSymbolRepresentingContext(anchor, context), anchor), name, types, invocationPoint);
  }

  @Nullable
  public static Symbol lookupConstant(@NotNull Symbol contextSymbol,
                                      @NotNull RPsiElement nestingContext,
                                      @NotNull FQN fqn,
                                      @NotNull TypeSet types,
                                      PsiElement invocationPoint) {
    // Resolution order: singleton short name, self reference, anonymous FQN, providers, lexical
    // nesting, type inference for qualified names, and last the context hierarchy for simple
    // names.
    if (fqn == FQN.INVALID) {
      return null;
    }

    // For a singleton short name the caller part is resolved first and its singleton class is
    // returned; without CLASS in the types the answer is null at once.
    if (fqn.getShortName().equals("$$SINGLETON$$")) {
      if (!types.contains(Type.CLASS)) {
        return null;
      }

      Symbol symbol = lookupConstant(contextSymbol, nestingContext, fqn.getCallerFQN(), types, invocationPoint);
      if (symbol == null) {
        return null;
      }

      return symbol.getSingletonClassSymbol();
    }

    // Self resolves to the context symbol only if that symbol's own type was requested.
    if (types.contains(contextSymbol.getType()) && RContainerPresentationUtil.isSelf(fqn)) {
      return contextSymbol;
    }

    if (AnonymousDefiningCallType.isAnonymousFQN(fqn)) {
      return AnonymousClassModuleSymbol.create(contextSymbol.getProject(), fqn, invocationPoint);
    }

    // Widening happens after the self and anonymous checks, so those two use the caller's original
    // types, while everything below, including the final type filters, uses the widened set.
    types = types.union(getNonQualifiedReferenceTypes());

    Symbol symbolFromProvider = findSymbolFromProviders(contextSymbol, fqn, types, invocationPoint);
    if (symbolFromProvider != null) {
      return symbolFromProvider;
    }

    // Constants visible through enclosing classes or modules take precedence over members found in
    // the hierarchy.
    Symbol nestingResult = findInNesting(fqn, nestingContext, types, invocationPoint);
    if (nestingResult != null) {
      return nestingResult;
    }

    // A qualified name (one with a caller part) is resolved only through type inference, and its
    // result must match the widened types; such names never fall back to the hierarchy search.
    if (fqn.getCallerFQN() != FQN.INVALID) {
      Symbol symbol = TypeInferenceInstance.lookupConstant(fqn, contextSymbol, nestingContext, invocationPoint);
      if (symbol != null && types.contains(symbol.getType())) {
        return symbol;
      }

      return null;
    }

    // Only the short name is searched among members of the context symbol and its ancestors.
    return lookupSymbolInHierarchy(contextSymbol, fqn.getShortName(), types, invocationPoint);
  }

  @Nullable
  public static Symbol resolveConstantFQN(@NotNull Symbol contextSymbol,
                                          @NotNull RPsiElement nestingContext,
                                          @NotNull FQN fqn,
                                          @NotNull TypeSet types,
                                          PsiElement invocationPoint) {

    // CONSTANT is added so that a constant whose value is a class or module can be found and then
    // replaced by what it refers to.
    Symbol symbol = lookupConstant(contextSymbol, nestingContext, fqn, types.union(Type.CONSTANT), invocationPoint);
    if (symbol != null && symbol.getType() == Type.CONSTANT) {
      // Only variable-like PSI can be type-inferred, so a constant symbol backed by anything else
      // gives null.
      PsiElement element = symbol.getPsiElement();
      if (!(element instanceof RVariableBase)) {
        return null;
      }

      RVariableBase variableBase = (RVariableBase)element;
      RType type = TypeInferenceInstance.getTypeOfRVariable(variableBase, invocationPoint);
      Symbol resolvedSymbol = null;
      // A module-wrapped type is unwrapped to its original type before it is inspected.
      if (type instanceof RModuleType) {
        type = ((RModuleType)type).getOriginalType();
      }

      // A constant whose inferred value is the singleton class of some class or module resolves to
      // that class or module, taken from the singleton's origin symbol.
      if (type instanceof RSymbolType && ((RSymbolType)type).getSymbol() instanceof SingletonClassSymbol) {
        resolvedSymbol = ((SingletonClassSymbol)((RSymbolType)type).getSymbol()).getOriginSymbol();
      }

      // A constant symbol itself is never returned from this branch, even when CONSTANT was in the
      // caller's types; only the resolved origin is returned, and only if its type was requested.
      return resolvedSymbol != null && types.contains(resolvedSymbol.getType()) ? resolvedSymbol : null;
    }

    return symbol;
  }

  @Nullable
  public static Symbol lookupMethod(@NotNull Symbol contextSymbol,
                                    @NotNull FQN fqn,
                                    @NotNull TypeSet types,
                                    @Nullable PsiElement invocationPoint) {
    if (fqn == FQN.INVALID) {
      return null;
    }

    // Same widening as in lookupConstant, so provider-defined unqualified kinds are accepted too.
    types = types.union(getNonQualifiedReferenceTypes());

    Symbol symbolFromProvider = findSymbolFromProviders(contextSymbol, fqn, types, invocationPoint);
    if (symbolFromProvider != null) {
      return symbolFromProvider;
    }

    // Self, or a name that the context symbol recognises as itself, returns the context symbol
    // when its type is allowed.
    if (isReferenceToContext(contextSymbol, fqn, types)) {
      return contextSymbol;
    }

    return lookupSymbolInHierarchy(contextSymbol, fqn.getShortName(), types, invocationPoint);
  }

  public static void processMembersInNesting(@NotNull RPsiElement nestingContext,
                                             @NotNull Processor<? super Symbol> processor) {
    // The FQN of the closest enclosing class or module supplies the partial FQNs to enumerate.
    FQN contextFQN = getNestingFQN(nestingContext);
    Project project = nestingContext.getProject();
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    // For each partial FQN, class/module children are reported first and resolution-index entries
    // second; a false result from either stops the whole enumeration.
    contextFQN.processNestingResolution(item -> {
      FQN partialFQN = item;

      if (!SymbolContainerUtil.processClassModuleChildren(project, partialFQN, scope, processor, null)) {
        return false;
      }

      // Index entries are reported only if they are containers whose symbols are classes, modules
      // or constants; any other entry is skipped and enumeration continues.
      return RubyResolutionIndex.processAll(project, partialFQN, scope, element -> {
        RPsiElement child = element;
        if (child instanceof RContainer) {
          Symbol symbol = getSymbolByContainer((RContainer)child);
          if (symbol != null && Types.MODULE_OR_CLASS_OR_CONSTANT.contains(symbol.getType())) {
            return processor.process(symbol);
          }
        }

        return true;
      });
    });
  }

  /**
   * Search for members names in given context symbol hierarchy
   */
  @Nullable
  public static Symbol lookupSymbolInHierarchy(@NotNull Symbol contextSymbol,
                                               @NotNull String name,
                                               @NotNull TypeSet types,
                                               @Nullable PsiElement invocationPoint) {
    // A MultiSymbol is searched part by part in array order, and the first part with a matching
    // member wins.
    Collection<Symbol> startSymbols;
    if (contextSymbol instanceof MultiSymbol) {
      startSymbols = Arrays.asList(((MultiSymbol)contextSymbol).getSymbols());
    } else {
      startSymbols = Collections.singleton(contextSymbol);
    }

    for (Symbol symbol : startSymbols) {
      // Each start symbol is wrapped in a type, and the type's member lookup searches the symbol's
      // hierarchy with a type filter.
      RType symbolType = RTypeFactory.createTypeBySymbol(symbol);
      Symbol result = symbolType.getMemberForName(name, Symbol.Filter.byTypes(types), invocationPoint);
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  @Nullable
  public static Symbol getScopeContextWithCaching(@NotNull PsiElement element) {
    // Cached on the element and invalidated on any PSI modification in the project.
    return CachedValuesManager.getCachedValue(element, () -> CachedValueProvider.Result
      .create(getScopeContext(element), PsiModificationTracker.MODIFICATION_COUNT));
  }

  @Nullable
  public static Symbol getScopeContext(@NotNull Symbol symbol) {
    // Climbs parent symbols until a ScopeSymbol is reached; gives null if no ancestor is one.
    Symbol currentSymbol = symbol;
    while (currentSymbol != null && !(currentSymbol instanceof ScopeSymbol)) {
      currentSymbol = currentSymbol.getParentSymbol();
    }

    return currentSymbol;
  }

  @NotNull
  public static RElementWithFQN getContextContainer(PsiElement element) {
    // The element itself is the context when it carries an FQN and passes isValidContextElement.
    if (element instanceof RElementWithFQN && isValidContextElement((RElementWithFQN)element, element)) {
      return (RElementWithFQN)element;
    }

    RElementWithFQN elementWithFQN = null;
    // On the first pass elementWithFQN is null, so the search starts from the element; later
    // passes continue from the last rejected candidate, skipping methods, constants and block
    // calls that do not own the element.
    do {
      elementWithFQN = PsiTreeUtil
        .getStubOrPsiParentOfType(ObjectUtils.notNull(elementWithFQN, element), RElementWithFQN.class);
    } while (elementWithFQN != null && !isValidContextElement(elementWithFQN, element));

    // Reaching the top without an acceptable container is reported as an error in the log.
    LOG.assertTrue(elementWithFQN != null, "No container found for " + element);
    return elementWithFQN;
  }

  @Nullable
  public static Symbol getSymbolByContainer(@Nullable RElementWithFQN container) {
    return getSymbolByContainer(container, null);
  }

  @Nullable
  public static Symbol getSymbolByContainer(@Nullable RElementWithFQN container, @Nullable Symbol parent) {
    // Null or invalidated containers give null, so callers may pass the result of a parent lookup
    // straight in.
    if (container == null || !container.isValid()) {
      return null;
    }

    FQN fqn = container.getFQNWithNesting();
    if (container instanceof RContainer) {
      // Only RContainer instances are offered to providers, in extension order, and the first
      // non-null symbol wins.
      for (RubySymbolProvider provider : RubySymbolProvider.EP_NAME.getExtensions()) {
        final Symbol symbol = provider.createSymbolByContainer((RContainer)container, fqn, parent);
        if (symbol != null) {
          return symbol;
        }
      }
    }

    return getSymbolByContainerWithoutProviders(container, parent);
  }

  @Nullable
  public static Symbol getSymbolByContainerWithoutProviders(@NotNull RElementWithFQN container, @Nullable Symbol parent) {
    // Built-in mapping from container kind to symbol class; a kind that matches no branch gives
    // null.
    Project project = container.getProject();
    FQN fqn = container.getFQNWithNesting();

    if (container instanceof RFile) {
      return getRootSymbol((RFile)container);
    }

    // RObjectClass is checked before the module/class branch, so it becomes a singleton class
    // symbol owned by the symbol of its parent container, or null if that owner cannot be built.
    if (container instanceof RObjectClass) {
      Symbol owner = getSymbolByContainer(container.getParentContainer(), parent);
      return owner != null ? new SingletonClassSymbol(owner, container.getFQNWithNesting(), (RContainer)container) : null;
    }

    if (container instanceof RModule || container instanceof RClass) {
      return new ClassModuleSymbol(project, container.getFQNWithNesting(), (RContainer)container, parent);
    }

    if (container instanceof RMethod) {
      return new RMethodSymbolImpl((RMethod)container, parent);
    }

    if (container instanceof RBlockCall) {
      RBlockCall blockCall = (RBlockCall)container;

      // A block call gives an anonymous class/module symbol only when both its call type and its
      // FQN are anonymous-defining.
      if (blockCall.getCallType() instanceof AnonymousDefiningCallType &&
          AnonymousDefiningCallType.isAnonymousFQN(fqn)) {
        return new AnonymousClassModuleSymbol(project, fqn, blockCall);
      }

      // Otherwise the block call's FQN is resolved as a constant from Object, with the outermost
      // PSI ancestor as nesting context so that no enclosing class or module adds nesting
      // candidates; without an Object symbol the result is null.
      Symbol object = SymbolUtil.findConstantByFQN(project, FQN.of("Object"), container);
      if (object != null) {
        return lookupConstant(object, findEmptyNestingContext(container), blockCall.getFQN(), getClassModuleConstantTypes(), container);
      }
    }

    return null;
  }

  /**
   * Climbs stub or PSI parents of type RPsiElement and returns the outermost one, or the element
   * itself when it has no such parent.
   */
  private static RPsiElement findEmptyNestingContext(@NotNull RPsiElement element) {
    RPsiElement emptyContext = element;
    RPsiElement parent;

    while ((parent = PsiTreeUtil.getStubOrPsiParentOfType(emptyContext, RPsiElement.class)) != null) {
      emptyContext = parent;
    }

    return emptyContext;
  }

  /**
   * Symbol types for type of qualifier which matches to this context
   */
  public static TypeSet getNonQualifiedReferenceTypes() {
    // Lazily built union of provider-declared unqualified types, empty when no provider adds any.
    return ourNonQualifiedReferenceTypesValue.getValue();
  }

  public static boolean isClassOrModuleSymbol(Type symbolType) {
    // Uses the class/module/constant set, so constant types and provider-added ones also count
    // here.
    return getClassModuleConstantTypes().contains(symbolType);
  }

  @Nullable
  public static Symbol getMethodMissing(@NotNull Symbol symbol) {
    // Guarded by RecursionManager keyed on the symbol, so a re-entrant lookup for the same symbol
    // on this thread gives null instead of recursing.
    return RecursionManager.doPreventingRecursion(symbol, false, () -> {
      return lookupMethod(symbol, METHOD_MISSING_FQN, Types.METHODS, symbol.getPsiElement());
    });
  }

  @Nullable
  public static Symbol getMethodMissing(Project project, @NotNull String classFqn, @NotNull Context context) {
    // The class name goes through the deprecated single-element overload, then is mapped to the
    // instance-side or singleton-side symbol for the context.
    Symbol symbol = findConstantByFQN(project, classFqn);
    symbol = getSymbolRepresentingContext(symbol, context);

    return symbol == null ? null : getMethodMissing(symbol);
  }

  /**
   * A new root symbol is built on each call; nothing is cached here.
   */
  public static TopLevelSymbol getRootSymbol(@NotNull RFile file) {
    return new TopLevelSymbol(file);
  }

  public static TopLevelSymbol getRootSymbol(@NotNull Project project) {
    return new TopLevelSymbol(project, null);
  }

  /**
   * Find symbol to which given alias refers
   */
  @Nullable
  public static Symbol getMethodSymbolByAlias(Symbol aliasSymbol) {
    // Non-alias symbols and aliases without a parent give null.
    if (!(aliasSymbol instanceof AliasSymbol)) return null;

    Symbol parentSymbol = aliasSymbol.getParentSymbol();
    if (parentSymbol == null) return null;

    // The alias's old name is the name searched for among the parent's children.
    Ref<String> name2search = new Ref<>(((AliasSymbol)aliasSymbol).getOldName());

    PsiElement element = aliasSymbol.getPsiElement();
    // When the alias has no PSI, file stays null and the position checks below are skipped.
    PsiFile file = (PsiFile)ObjectUtils.doIfNotNull(element, value -> value.getContainingFile());
    Ref<Symbol> result = new Ref<>();
    SymbolHierarchy.processSymbolChildren(parentSymbol, new SymbolProcessor() {
      @Override
      public boolean process(Symbol symbol) {
        // A method-like sibling with the old name is accepted when either side lacks PSI, when it
        // sits in another file, or when the relative-position comparator orders it after the alias
        // element.
        if (name2search.get().equals(symbol.getName()) && Types.METHODS_LIKE.contains(symbol.getType())) {
          PsiElement symbolElement = symbol.getPsiElement();
          if (symbolElement == null || element == null ||
              !symbolElement.getContainingFile().equals(file) ||
              RubyPsiUtil.getRelativePositionComparator().compare(symbolElement, element) > 0) {
            result.set(symbol);
          }
        }

        // Returning false once a result is set stops the traversal, so the first accepted
        // candidate wins.
        return result.isNull();
      }

      @Override
      public String getName() {
        return name2search.get();
      }

      @Override
      public PsiElement getInvocationPoint() {
        return aliasSymbol.getPsiElement();
      }
    });

    // If the target is itself an alias, the chain is followed; RecursionManager keyed on the
    // current alias turns a cycle into a null result.
    if (result.get() instanceof AliasSymbol && result.get().getType() == Type.ALIAS) {
      // looks like circular dependency a->b; b->a
      return RecursionManager.doPreventingRecursion(aliasSymbol, false, () -> getMethodSymbolByAlias(result.get()));
    }

    return result.get();
  }

  @Nullable
  public static Symbol getSymbolRepresentingContext(@Nullable Symbol originSymbol, @NotNull Context context) {
    if (originSymbol == null) {
      return null;
    }

    // INSTANCE access maps a singleton class back to its class or module and leaves other symbols
    // as they are; any other access goes to the symbol's singleton class.
    Access access = context.getAccess();
    if (access == Access.INSTANCE) {
      return originSymbol instanceof SingletonClassSymbol
             // If originSymbol is singleton symbol, context is class/module
             ? ((SingletonClassSymbol)originSymbol).getOriginSymbol()
             // Symbol is class/module
             : originSymbol;
    }

    return originSymbol.getSingletonClassSymbol();
  }

  @NotNull
  public static Context getContextRepresentingSymbol(@NotNull Symbol symbol) {
    // Inverse of getSymbolRepresentingContext: singleton class symbols mean class context, and
    // everything else means instance context.
    return symbol instanceof SingletonClassSymbol ? Context.CLASS : Context.INSTANCE;
  }

  @Nullable
  public static Symbol findSymbolInHierarchy(@NotNull Symbol anchor, @NotNull String name, TypeSet acceptableTypes, PsiElement invocationPoint) {
    return findSymbolInHierarchy(anchor, name, Symbol.Filter.byTypes(acceptableTypes), invocationPoint);
  }

  /**
   * Stops at the first resolvable child with the exact name that also passes the filter.
   */
  public static Symbol findSymbolInHierarchy(Symbol anchor, String name, Predicate<Symbol> filter, PsiElement invocationPoint) {
    Ref<Symbol> result = new Ref<>();
    // Becomes false as soon as any resolvable symbol with the name is seen, even one rejected by
    // the filter, and is exposed to the hierarchy through isSymbolNotFound.
    Ref<Boolean> isNotFound = new Ref<>(true);

    SymbolHierarchy.processSymbolChildren(anchor, new SymbolProcessor() {
      @Override
      public boolean process(Symbol symbol) {
        // Null children are skipped without stopping the traversal.
        if (symbol == null) {
          return true;
        }

        if (name.equals(symbol.getName()) && symbol.isResolvable()) {
          isNotFound.set(false);
          if (filter.test(symbol)) {
            result.set(symbol);
            return false;
          }
        }

        return true;
      }

      @Override
      public String getName() {
        return name;
      }

      @Override
      public PsiElement getInvocationPoint() {
        return invocationPoint;
      }

      @Override
      public boolean isSymbolNotFound() {
        return isNotFound.get();
      }
    });
    return result.get();
  }

  /**
   * Collects every hierarchy member that passes the filter, in traversal order; the inner
   * processor always returns true, so the walk never stops early.
   */
  public static List<Symbol> collectMembers(@NotNull Symbol symbol,
                                            @NotNull Predicate<Symbol> filter,
                                            @Nullable PsiElement invocationPoint) {
    List<Symbol> result = new ArrayList<>();

    processMembersImpl(symbol, invocationPoint, createProcessor(filter, item -> {
      result.add(item);
      return true;
    }));

    return result;
  }

  @SuppressWarnings("WeakerAccess")
  public static boolean processMembers(@NotNull Symbol symbol,
                                       @NotNull Predicate<Symbol> filter,
                                       @Nullable PsiElement invocationPoint,
                                       Processor<? super Symbol> processor) {
    // Returns false when the caller's processor stopped the traversal.
    return processMembersImpl(symbol, invocationPoint, createProcessor(filter, processor));
  }

  public static void processMembersWithNesting(@NotNull Symbol symbol,
                                               @NotNull RPsiElement nestingContext,
                                               @NotNull Predicate<Symbol> filter,
                                               @Nullable PsiElement invocationPoint,
                                               @NotNull Processor<? super Symbol> processor) {
    // Nesting members are reported before hierarchy members through one shared filtering wrapper,
    // with no deduplication here. A false result during the nesting part does not prevent the
    // hierarchy part, because processMembersInNesting returns nothing.
    Processor<Symbol> processorWrapper = createProcessor(filter, processor);
    processMembersInNesting(nestingContext, processorWrapper);
    processMembersImpl(symbol, invocationPoint, processorWrapper);
  }

  @NotNull
  public static TypeSet getClassTypes() {
    final TypeSet value = ourClassTypesValue.getValue();

    return value;
  }

  @NotNull
  public static TypeSet getModuleTypes() {
    final TypeSet value = ourModuleTypesValue.getValue();

    return value;
  }

  @NotNull
  public static TypeSet getClassModuleConstantTypes() {
    final TypeSet value = ourClassModuleConstantTypesValue.getValue();

    return value;
  }

  @NotNull
  public static TypeSet getMethodTypes() {
    final TypeSet value = ourMethodTypesValue.getValue();

    return value;
  }

  @NotNull
  public static Symbol createSymbolByScopeVariable(@NotNull ScopeVariable variable,
                                                   @NotNull String name,
                                                   @NotNull Project project) {
    // A variable with exactly one declaration gets a single-element symbol; otherwise the
    // declarations are sorted into source order with isBefore and wrapped together.
    ArrayList<PsiElement> list = new ArrayList<>(variable.getDeclarations());
    if (list.size() == 1) {
      return new PsiElementSymbol<>(list.get(0), name, variable.getType());
    }

    Collections.sort(list, (o1, o2) -> RubyPsiUtil.isBefore(o1, o2) ? -1 : 1);
    return new MultiPsiElementSymbol(project, list, name, variable.getType());
  }

  @Nullable
  public static Symbol createLocalVariableSymbol(RPsiElement element, String name) {
    RPsiElement realContext = RubyPsiUtil.getRealContext(element);
    // Assumes every element passed in has a real context; with assertions disabled a null would
    // reach getScope.
    assert realContext != null : "RealContext cannot be null here";
    Scope scope = ScopeUtil.getScope(realContext);
    // Without a scope no local variable can be resolved.
    if (scope == null) return null;
    ScopeVariable variable = scope.getDeclaredVariable(realContext, name);
    if (variable != null) {
      return createSymbolByScopeVariable(variable, name, element.getProject());
    }
    else if (element instanceof RIdentifier) {
      RIdentifier decl = scope.getImplicitLocalVariable(realContext, name);
      if (decl != null) {
        return new PsiElementSymbol<>(decl, name, Type.LOCAL_VARIABLE, null);
      }
    }

    return null;
  }

  public static boolean isAnonymousModule(@NotNull FQN qualifiedName) {
    // Pure string prefix test on the full path text, with no structural check of the FQN.
    return qualifiedName.getFullPath().startsWith("Module.new");
  }

  /**
   * @return null if the symbol is not an attribute accessor
   */
  @Nullable
  public static Collection<RVariableBase> getFieldAssignmentsForAttributeAccessor(@NotNull Symbol symbol,
                                                                                  @Nullable PsiElement invocationPoint) {
    // Null means the symbol is not an accessor; an accessor with no matching variables gives an
    // empty list instead.
    if (Types.ATTR_METHODS.contains(symbol.getType())) {
      Collection<RPsiElement> sorted = getDeclarationElements(symbol, invocationPoint);
      return sorted.stream().filter(e -> e instanceof RVariableBase).map(e -> (RVariableBase)e).collect(Collectors.toList());
    }

    return null;
  }

  @NotNull
  public static Collection<RPsiElement> getDeclarationElements(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    // Results are cached per symbol and invocation point in the project lookup cache, and
    // getDeclarationElementsInt computes them on a miss.
    return RubySymbolsLookupCache.getInstance(symbol.getProject()).getOrCalculateDeclarationElements(invocationPoint, symbol, SymbolUtil::getDeclarationElementsInt);
  }

  @NotNull
  private static Collection<RPsiElement> getDeclarationElementsInt(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    // Collects the PSI of every sibling under the symbol's parent that has the same name and a
    // compatible type; process always returns true, so all siblings are examined.
    List<RPsiElement> result = new SmartList<>();
    final String name = symbol.getName();
    // Unnamed symbols cannot be matched and give an empty result.
    if (name == null) {
      return Collections.emptyList();
    }

    SymbolProcessor processor = new SymbolProcessor() {
      @Override
      public boolean process(@NotNull Symbol foundSymbol) {
        processFoundDeclarationCandidate(symbol, foundSymbol, name, result);

        return true;
      }

      @Override
      @NotNull
      public String getName() {
        return name;
      }

      @Override
      @Nullable
      public PsiElement getInvocationPoint() {
        return invocationPoint;
      }

      @Override
      @Contract(pure = true)
      public boolean ignoreLookupCache() {
        // This method is called from RubySymbolsLookupCache.getOrCalculateDeclarationElements(...)
        return true;
      }
    };

    Symbol parent = symbol.getParentSymbol();
    // Without a parent there are no siblings to scan.
    if (parent == null) {
      return Collections.emptyList();
    }

    SymbolHierarchy.processSymbolChildren(parent, processor);
    return result;
  }

  private static void processFoundDeclarationCandidate(@NotNull Symbol symbol,
                                                       @NotNull Symbol foundSymbol,
                                                       @NotNull String name,
                                                       @NotNull List<RPsiElement> result) {
    if (!name.equals(foundSymbol.getName())) {
      return;
    }

    Type symbolType = symbol.getType();
    Type foundSymbolType = foundSymbol.getType();

    // Differing types are still accepted inside one group: both in the instance field/accessor
    // set, or both in the class field/accessor set; any other mismatch is rejected.
    if (foundSymbolType != symbolType) {
      if (Types.INSTANCE_FIELD_OR_ATTRS.contains(symbolType)) {
        if (!Types.INSTANCE_FIELD_OR_ATTRS.contains(foundSymbolType)) {
          return;
        }
      } else if (Types.CLASS_FIELD_OR_ATTRS.contains(symbolType)) {
        if (!Types.CLASS_FIELD_OR_ATTRS.contains(foundSymbolType)) {
          return;
        }
      } else {
        return;
      }
    }

    PsiElement psi = foundSymbol.getPsiElement();
    // Only RPsiElement declarations are kept; symbols with no PSI or other PSI kinds add nothing.
    if (psi instanceof RPsiElement) {
      result.add((RPsiElement)psi);
    }
  }

  private static boolean sameReference(@NotNull FQN fqn, @NotNull Symbol contextSymbol) {
    // Scope symbols decide for themselves whether an FQN points to them; other symbols compare the
    // FQN with their name.
    if (contextSymbol instanceof ScopeSymbol) {
      return ((ScopeSymbol)contextSymbol).isInnerReferenceToMe(fqn);
    }
    return FQN.same(fqn, contextSymbol.getName());
  }

  private static boolean isReferenceToContext(@NotNull Symbol contextSymbol, @NotNull FQN fqn, @NotNull TypeSet types) {
    // Both the type check and one of the two reference checks must hold.
    return types.contains(contextSymbol.getType()) && (RContainerPresentationUtil.isSelf(fqn) || sameReference(fqn, contextSymbol));
  }

  @Nullable
  private static Symbol getScopeContext(@NotNull PsiElement element) {
    // Providers get the first chance, in extension order; otherwise the nearest valid container's
    // symbol is used.
    for (RubySymbolProvider provider : RubySymbolProvider.EP_NAME.getExtensionList()) {
      Symbol context = provider.getSymbolScope(element);
      if (context != null) {
        return context;
      }
    }

    return getSymbolByContainer(getContextContainer(element));
  }

  @NotNull
  private static Processor<Symbol> createProcessor(@NotNull Predicate<Symbol> filter, @NotNull Processor<? super Symbol> processor) {
    // Checks cancellation for every item; items failing the filter return true, so only the
    // wrapped processor can stop the traversal.
    Processor<Symbol> processorWrapper = item -> {
      Symbol containerSymbol = item;
      ProgressManager.checkCanceled();
      return (!filter.test(containerSymbol) || processor.process(containerSymbol));
    };
    return processorWrapper;
  }

  private static boolean processMembersImpl(@NotNull Symbol symbol,
                                            @Nullable PsiElement invocationPoint,
                                            Processor<? super Symbol> processorWrapper) {
    return SymbolHierarchy.processSymbolChildren(symbol, new SymbolProcessor() {
      @Override
      public boolean process(Symbol symbolInScope) {
        return processorWrapper.process(symbolInScope);
      }

      @Override
      public String getName() {
        // A null name is passed here, unlike the named lookups above.
        return null; // allow ignore in cache
      }

      @Override
      public PsiElement getInvocationPoint() {
        return invocationPoint;
      }
    });
  }

  @Nullable
  private static Symbol findInNesting(@NotNull FQN fqn,
                                      @NotNull RPsiElement context,
                                      @NotNull TypeSet types,
                                      PsiElement invocationPoint) {
    // Each partial FQN from nesting resolution is prefixed to the searched FQN; for partial A and
    // name C the candidate is A::C. The first candidate whose symbol passes the type filter wins.
    if (fqn == FQN.INVALID) {
      return null;
    }
    FQN contextFQN = getNestingFQN(context);

    Ref<Symbol> answer = Ref.create();
    contextFQN.processNestingResolution(item -> {
      FQN partialFQN = item;
      RPsiElement constant = RubyFQNUtil.findConstantByFQN(context.getProject(), FQN.Builder.concat(partialFQN, fqn), invocationPoint);
      if (constant == null) {
        return true;
      }

      // Containers go through the normal container-to-symbol mapping, while other constant PSI is
      // wrapped as a plain CONSTANT symbol.
      Symbol symbol = (constant instanceof RContainer) ? getSymbolByContainer((RContainer)constant)
                                                       : new PsiElementSymbol<>(constant, constant.getName(), Type.CONSTANT, null);
      if (symbol != null && Symbol.Filter.byTypes(types).test(symbol)) {
        answer.set(symbol);
        return false;
      }
      return true;
    });

    return answer.get();
  }

  @NotNull
  private static FQN getNestingFQN(@NotNull RPsiElement nestingContext) {
    // Starts at the context itself and climbs RNamespace ancestors until a class or module; gives
    // INVALID when there is none.
    while (nestingContext != null) {
      if (nestingContext instanceof RClass || nestingContext instanceof RModule) break;
      nestingContext = PsiTreeUtil.getStubOrPsiParentOfType(nestingContext, RNamespace.class);
    }

    return nestingContext != null ? ((RNamespace)nestingContext).getFQNWithNesting() : FQN.INVALID;
  }

  private static boolean isValidContextElement(@NotNull RElementWithFQN contextElement, @NotNull PsiElement element) {
    return !isInvalidBlockCall(contextElement, element)       // method call with block, passed to found container
           && !(contextElement instanceof RMethod)  // any call is resolved separately
           && !(contextElement instanceof RConstant);  // constants have own semantic in field initializations of classes
  }

  private static boolean isInvalidBlockCall(@NotNull RElementWithFQN contextElement, @NotNull PsiElement element) {
    // Only block calls can be rejected for position; every other container passes this check.
    if (!(contextElement instanceof RBlockCall)) {
      return false;
    }

    RBlockCall blockCall = (RBlockCall)contextElement;
    if (!blockCall.isValidNamespace()) { // class << obj
      return true;
    }

    // Climbs from the element through stub or PSI parents; the block call is a valid context only
    // if the element lies inside its block, including the block itself.
    RCodeBlock block = blockCall.getBlock();
    while (element != null && element != block) {
      element = PsiTreeUtil.getStubOrPsiParent(element);
    }

    return element != block; // element is not block (method call with block passed to some method)
  }

  @NotNull
  private static TypeSet unionTypesFromProviders(@NotNull TypeSet initial,
                                                 @NotNull Function<? super RubySymbolProvider, ? extends TypeSet> map) {
    // Providers that return null add nothing, and since union is used the extension order does not
    // change the result.
    for (RubySymbolProvider provider : RubySymbolProvider.EP_NAME.getExtensionList()) {
      TypeSet additionalTypes = map.apply(provider);

      initial = additionalTypes != null ? initial.union(additionalTypes) : initial;
    }

    return initial;
  }

  @Nullable
  private static Symbol findSymbolFromProviders(@NotNull Symbol contextSymbol,
                                                @NotNull FQN fqn,
                                                @NotNull TypeSet types,
                                                @Nullable PsiElement invocationPoint) {
    // The first provider in extension order that returns a symbol decides; null means no provider
    // knows the FQN.
    for (RubySymbolProvider provider : RubySymbolProvider.EP_NAME.getExtensionList()) {
      Symbol symbolFromProvider = provider.findSymbol(contextSymbol, fqn, types, invocationPoint);
      if (symbolFromProvider != null) {
        return symbolFromProvider;
      }
    }

    return null;
  }
}
