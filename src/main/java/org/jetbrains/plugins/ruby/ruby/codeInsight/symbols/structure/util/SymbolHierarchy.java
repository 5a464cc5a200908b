/*
 * Builds the ordered list of ancestors for a Ruby symbol and walks the children of each one for a
 * SymbolProcessor during name resolution. The ancestors are the superclass chain, implicit
 * superclasses, include/extend mixins, implicit mixins, ActiveSupport::Concern dependencies and
 * indexed on-included/on-extended members. `getAncestorsCaching` builds a list that puts the
 * symbol itself last. `processChildren` walks that list in reverse, so the most specific scope is
 * searched first. Results are shared through the project's `RubySymbolsLookupCache`, which holds
 * ancestor lists, inheritor answers and per-name matched and not-found entries, each keyed by
 * invocation point. Every recursive step runs under `RecursionManager` guards, which treat cycles
 * such as a module that includes itself indirectly as empty results instead of looping.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.google.common.collect.Lists;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.MethodMissingProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ScopeSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludedExtendedFQNIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;

/**
 * Holds only static helpers and no state of its own; all memoisation goes through
 * `RubySymbolsLookupCache`.
 */
public class SymbolHierarchy {
  private static final Logger LOG = Logger.getInstance(SymbolHierarchy.class);

  /**
   * Full name matched against `extend` arguments in `isActiveSupportConcernModule`. The short form
   * below counts only for modules whose own path starts with "ActiveSupport".
   */
  private static final FQN CONCERN_FQN = FQN.Builder.fromString("ActiveSupport::Concern");
  private static final FQN CONCERN_SHORT_FQN = FQN.Builder.fromString("Concern");

  SymbolHierarchy() {}

  /**
   * Processes the children of the symbol and of all its ancestors
   * (superclasses, included and extended modules).
   *
   * @param symbol        - base symbol
   * @param symbolVisitor - processor that process every visited symbol
   * @return false if the processor stopped the processing, true otherwise
   */
  public static boolean processSymbolChildren(@NotNull Symbol symbol, SymbolProcessor symbolVisitor){
    // A ScopeSymbol is guarded by its FQN, so two symbol objects for the same constant share one
    // recursion guard; any other symbol is guarded by its own equality.
    Object guard = symbol instanceof ScopeSymbol ? ((ScopeSymbol)symbol).getFQN() : symbol;
    Boolean result = RecursionManager.<Boolean>doPreventingRecursion(guard, false, () -> {
      return processSymbolChildrenInner(symbol, symbolVisitor);
    });
    // `doPreventingRecursion` returns null when the guard is already active. That case is reported
    // as "not stopped" (true), so a cycle never aborts the caller's walk.
    return result == null || result;
  }

  /**
   * Answers whether `fqn` equals the nesting FQN of any superclass symbol of a class or module.
   * The answer is memoised per invocation point, symbol and full path. Any other kind of symbol
   * yields false without touching the cache.
   */
  public static boolean isInheritor(@NotNull Symbol symbol, @NotNull FQN fqn, @Nullable PsiElement invocationPoint) {
    if (symbol instanceof ClassModuleSymbol) {
      RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(symbol.getProject());

      final Boolean isInheritorCached = cache.isInheritor(invocationPoint, symbol, fqn.getFullPath());
      if (isInheritorCached != null) return isInheritorCached;

      // The processor returns false on the first superclass whose FQN matches, which stops
      // `processSuperClassSymbols` and makes it return false; negating that gives true exactly
      // when a match was found.
      final boolean isInheritor = !((ClassModuleSymbol)symbol).processSuperClassSymbols(superClassSymbol ->
          !superClassSymbol.getFQNWithNesting().equals(fqn), invocationPoint, true
      );

      cache.registerIsInheritor(invocationPoint, symbol, fqn.getFullPath(), isInheritor);
      return isInheritor;
    }

    return false;
  }

  private static boolean processSymbolChildrenInner(Symbol symbol, SymbolProcessor symbolProcessor){
    // Lets the IDE abort a long resolve; each recursive call through `processSymbolChildren`
    // passes through this check.
    ProgressManager.checkCanceled();

    PsiElement invocationPoint = symbolProcessor.getInvocationPoint();
    List<ResolveAncestor> ancestorsList = getAncestorsCaching(symbol, invocationPoint);

    // The symbol's own ancestors are searched first; a false result means the processor has
    // already found what it wanted.
    if (!processChildren(symbolProcessor, ancestorsList)) return false;

    final Project project = symbol.getProject();
    // For the singleton class of a class or module, the ancestors of the core `Class` or `Module`
    // constant are also searched. Methods available on every class object therefore resolve on
    // `Foo.` as well.
    if (symbol instanceof SingletonClassSymbol) {
      final Symbol originSymbol = ((SingletonClassSymbol)symbol).getOriginSymbol();
      final Type originSymbolType = originSymbol.getType();
      if (originSymbolType == Type.MODULE || originSymbolType == Type.CLASS) {
        final Symbol classOrModule = SymbolUtil.findConstantByFQN(project, Type.CLASS,
                                                                  FQN.Builder.fromString(originSymbolType == Type.CLASS ? "Class" : "Module"), null);
        if (classOrModule != null) {
          final List<ResolveAncestor> classAncestors = getAncestorsCaching(classOrModule, invocationPoint);
          if (!processChildren(symbolProcessor, classAncestors))
            return false;
        }
      }
    }

    // The `method_missing` providers are asked about each ancestor in list order, superclass side
    // first. Only the first non-null delegate is searched, recursively and under the guard, and
    // then the loop stops.
    for (ResolveAncestor ancestor : ancestorsList) {
      Symbol newSymbol = MethodMissingProvider.getDelegateSymbolFromProviders(ancestor.getSymbol(), symbol);
      if (newSymbol == null)
        continue;

      if (!processSymbolChildren(newSymbol, symbolProcessor))
        return false;

      break;
    }

    return true;
  }

  /**
   * Visits ancestors from last to first, so the symbol itself comes before its mixins and those
   * come before the superclass chain. This ordering relies on `getAncestors` appending the symbol
   * at the end.
   */
  private static boolean processChildren(SymbolProcessor symbolProcessor, List<ResolveAncestor> ancestorsList) {
    PsiElement invocationPoint = symbolProcessor.getInvocationPoint();
    // processing for all inheritors
    for (ResolveAncestor  ancestor : Lists.reverse(ancestorsList)) {
      RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(ancestor.getSymbol().getProject());

      String name = symbolProcessor.getName();
      // The per-name lookup cache is usable only for named lookups; a processor collecting every
      // child (null name) or asking to bypass the cache always does the full walk.
      boolean useLookupCache = name != null && !symbolProcessor.ignoreLookupCache();

      if (useLookupCache) {
        final Symbol matched = cache.getMatchedSymbolByName(invocationPoint, ancestor.getSymbol(), symbolProcessor.getName());
        // On a cache hit the stored symbol is offered first; if the processor stops on it, the
        // ancestor's children are never walked.
        if (matched != null && !symbolProcessor.process(matched))  {
          if (LOG.isDebugEnabled())  LOG.info("Cache HIT for symbol lookup \"" + name + "\" in " + ancestor.getSymbol());
          return false;
        }

        // A name recorded as absent in this ancestor skips the whole ancestor, including its
        // dynamic calls.
        if (cache.isNotFound(invocationPoint, ancestor.getSymbol(), name)) continue;
      }

      // The wrapper records what the processor sees for this ancestor. Its not-found flag is read
      // at the end of the loop body.
      final SymbolProcessor cachingProcessor = useLookupCache
                                         ? new SymbolCachingProcessor(symbolProcessor, ancestor.getSymbol(), cache, invocationPoint)
                                         : symbolProcessor;

      // Adapts the processor to the PSI-level interface so an ancestor can switch recording off
      // and on around parts of its walk. The casts in the two toggles hold because
      // `useLookupCache` is true only when the wrapper was created.
      SymbolPsiProcessor processor = new SymbolPsiCachingProcessor() {
          @Override
          public String getName() {
            return cachingProcessor.getName();
          }

          @Override
          public void disableCaching() {
            if (useLookupCache) {
              ((SymbolCachingProcessor)cachingProcessor).disableCaching();
            }
          }

          @Override
          public void enableCaching() {
            if (useLookupCache) {
              ((SymbolCachingProcessor)cachingProcessor).enableCaching();
            }
          }

          @Override
          public boolean process(@NotNull Symbol symbol) {
            return cachingProcessor.process(symbol);
          }
        };
      // Declared children come first; dynamic calls follow and can still stop the walk.
      if (!ancestor.getSymbol().processChildren(processor, invocationPoint))
        return false;

      // adding all dynamic methods
      final SymbolInheritanceInfo symbolInheritanceInfo = ancestor.getSymbolInheritanceInfo();

      for (RCall dynamicCall : symbolInheritanceInfo.getDynamicCalls()) {
        // Each recorded dynamic call lets its call type feed the symbols it defines into the same
        // processor, with this ancestor as owner.
        if (!dynamicCall.getCallType().process(processor, ancestor.getSymbol(), dynamicCall, invocationPoint)) return false;
      }

      // The not-found entry is written only after both declared children and dynamic calls ran to
      // completion without a stop.
      if (useLookupCache && cachingProcessor.isSymbolNotFound()) {
        cache.registerNotFoundName(invocationPoint, ancestor.getSymbol(), name);
      }
    }

    return true;
  }

  /**
   * Returns the cached ancestor list when present. Otherwise it computes the list under a
   * recursion guard keyed by the symbol and then caches it.
   */
  @NotNull
  public static List<ResolveAncestor> getAncestorsCaching(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    ProgressManager.checkCanceled();

    if (LOG.isDebugEnabled()) LOG.info("Processing symbol: " + symbol);

    RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(symbol.getProject());

    final List<ResolveAncestor> cachedAncestors = cache.getAncestors(invocationPoint, symbol);
    if (cachedAncestors != null) return cachedAncestors;

    // The stack stamp tells whether any guard below was hit during the computation. A list built
    // while recursion was cut short may be incomplete, so it is returned but not cached.
    RecursionGuard.StackStamp stackStamp = RecursionManager.markStack();
    List<ResolveAncestor> ancestors = RecursionManager.doPreventingRecursion(
      symbol, false,
      () -> symbol instanceof TopLevelSymbol ? getAncestorsForToplevel(symbol, invocationPoint) : getAncestors(symbol, invocationPoint)
    );
    // A null result means this symbol is already being expanded higher up the stack. An empty list
    // ends the cycle, and nothing is cached for it.
    if (ancestors == null) return Collections.emptyList();
    if (stackStamp.mayCacheNow()) cache.registerAncestors(invocationPoint, symbol, ancestors);
    return ancestors;
  }

  /**
   * For the top-level symbol, the ancestors of the object itself and of its singleton class are
   * merged. The singleton-class ancestors are moved to the end, so the reverse walk in
   * `processChildren` searches them first.
   */
  @NotNull
  private static List<ResolveAncestor> getAncestorsForToplevel(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    final Symbol singletonClassSymbol = symbol.getSingletonClassSymbol();
    final List<ResolveAncestor> objectAncestors = new ArrayList<>(getAncestors(symbol, invocationPoint));

    if (singletonClassSymbol == null) return objectAncestors;

    final List<ResolveAncestor> metaClassAncestors = getAncestors(singletonClassSymbol, invocationPoint);

    forceAddAll(metaClassAncestors, objectAncestors, new THashSet<>());
    return objectAncestors;
  }

  @NotNull
  private static List<ResolveAncestor> getAncestors(Symbol symbol, final PsiElement invocationPoint) {
    // The symbol is seeded into the processed set so no mixin path can insert it early. Its only
    // entry is the one appended at the very end.
    final THashSet<Symbol> processed = new THashSet<>();
    putIfNecessary(symbol,processed);
    List<ResolveAncestor> dest = new ArrayList<>();
    SymbolInheritanceInfo symbolInheritanceInfo = symbol.getInheritanceInfo(invocationPoint);

    // traversing the superclass
    final Symbol superClassSymbol = symbolInheritanceInfo.getSuperClass();
    if (superClassSymbol != null) {
      // The superclass chain goes in first. Because `addAll` keeps the first occurrence, a module
      // mixed into both the superclass and this symbol keeps its superclass position.
      addAll(getAncestorsFromSuperclass(superClassSymbol, invocationPoint), dest, processed);
    }

    if (symbol instanceof SymbolWithImplicitMixins) {
      for (Symbol superClass : ((SymbolWithImplicitMixins)symbol).getImplicitSuperClasses()) {
        addAll(getAncestorsCaching(superClass, invocationPoint), dest, processed);
      }
    }

    boolean isSingleton = symbol instanceof SingletonClassSymbol;

    // For a singleton class, the include/extend calls of the origin class are read with
    // `isForSingleton`. This makes the origin's `extend` modules ancestors of the singleton class.
    // The singleton class's own calls are then added as plain instance-side calls.
    Symbol ancestorOrigin = isSingleton ? ((SingletonClassSymbol)symbol).getOriginSymbol() : symbol;
    SymbolInheritanceInfo inheritanceInfo = isSingleton ? ancestorOrigin.getInheritanceInfo(invocationPoint) : symbolInheritanceInfo;
    addAllIncludeExtendsForSymbol(ancestorOrigin, inheritanceInfo, isSingleton, invocationPoint, processed, dest);

    if (isSingleton) {
      addAllIncludeExtendsForSymbol(symbol, symbolInheritanceInfo, false, invocationPoint, processed, dest);
    }

    dest.add(new ResolveAncestor(symbol, symbolInheritanceInfo));
    return dest;
  }

  /**
   * Adds the ancestors coming from the include/extend calls and the implicit mixins of {@code symbol}.
   * {@code isForSingleton} selects the ancestors of the symbol's singleton class instead of its instances.
   */
  private static void addAllIncludeExtendsForSymbol(@NotNull Symbol symbol,
                                                    @NotNull SymbolInheritanceInfo inheritanceInfo,
                                                    boolean isForSingleton,
                                                    @Nullable PsiElement invocationPoint,
                                                    @NotNull THashSet<Symbol> processed,
                                                    @NotNull List<ResolveAncestor> dest) {
    // traversing symbol include-s and extend-s
    for (RCall includeCall : ContainerUtil.concat(inheritanceInfo.getIncludes(), inheritanceInfo.getExtends())) {
      // Includes and extends are handled in one pass; each call is classified as include or extend
      // inside `getAncestorsFromIncludeExtend`.
      addAll(getAncestorsFromIncludeExtend(symbol, includeCall, invocationPoint, isForSingleton), dest, processed);
    }

    if (symbol instanceof SymbolWithImplicitMixins) {
      SymbolWithImplicitMixins symbolWithImplicitMixins = (SymbolWithImplicitMixins)symbol;
      // adding all implicit includes
      addAll(getAncestorsFromImplicitIncludeExtend(symbolWithImplicitMixins, invocationPoint, isForSingleton), dest, processed);

      if (symbolWithImplicitMixins.shouldForceAdd()) {
        final List<ResolveAncestor> ancestors;
        if (!isForSingleton) {
          ancestors = symbolWithImplicitMixins.getImplicitIncludes().stream()
            .filter(it -> it != null)
            .map(it -> new ResolveAncestor(it, it.getInheritanceInfo(invocationPoint)))
            .collect(Collectors.toList());
        }
        else {
          ancestors = symbolWithImplicitMixins.getImplicitExtends().stream()
            .filter(it -> it != null)
            .map(it -> new ResolveAncestor(it, it.getInheritanceInfo(invocationPoint)))
            .collect(Collectors.toList());
        }

        forceAddAll(ancestors, dest, processed);
      }
    }
  }

  @NotNull
  private static List<ResolveAncestor> getAncestorsFromImplicitIncludeExtend(@NotNull SymbolWithImplicitMixins symbol,
                                                                             @Nullable PsiElement invocationPoint,
                                                                             boolean isForSingleton) {
    final List<ResolveAncestor> ancestors = new SmartList<>();

    // Implicit includes get Concern handling (`respectConcern` true), just like explicit `include`
    // calls. Null entries in the implicit lists are skipped.
    for (Symbol include : symbol.getImplicitIncludes()) {
      if (include != null) {
        ancestors.addAll(processInclude(invocationPoint, include, isForSingleton, true));
      }
    }

    for (Symbol extend : symbol.getImplicitExtends()) {
      if (extend != null) {
        ancestors.addAll(processExtend(invocationPoint, extend, isForSingleton));
      }
    }

    return ancestors;
  }

  /**
   * Resolves the superclass through the same cached and guarded path as any other symbol.
   */
  private static List<ResolveAncestor> getAncestorsFromSuperclass(@NotNull Symbol superClassSymbol,
                                                                  @Nullable PsiElement invocationPoint) {
    return getAncestorsCaching(superClassSymbol, invocationPoint);
  }

  private static List<ResolveAncestor> getAncestorsFromIncludeExtend(@NotNull Symbol contextSymbol,
                                                                     @NotNull RCall rCall,
                                                                     @Nullable PsiElement invocationPoint,
                                                                     boolean isForSingleton) {
    List<ResolveAncestor> ancestors = new ArrayList<>();

    Symbol possibleContext = SymbolUtil.getScopeContextWithCaching(rCall);
    Symbol context = contextSymbol.equals(possibleContext) ? possibleContext : contextSymbol;

    // Takes the constant arguments recorded on the include/extend call. Ignored arguments,
    // anonymous modules and names that do not resolve to a module type are skipped silently.
    List<FQN> fqns = rCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS);
    for (FQN fqn : fqns) {
      if (RubyCallTypes.isIgnoredIncludeExtendArgument(rCall, fqn)) continue;
      if (SymbolUtil.isAnonymousModule(fqn)) continue;

      Symbol symbol = SymbolUtil.resolveConstantFQN(context,
                                                    rCall, fqn,
                                                    SymbolUtil.getModuleTypes(),
                                                    invocationPoint);
      if (symbol == null) continue;

      ancestors.addAll(RubyCallTypes.isIncludeCall(rCall)
                       ? processInclude(invocationPoint, symbol, isForSingleton, true)
                       : processExtend(invocationPoint, symbol, isForSingleton));
    }

    return ancestors;
  }

  @NotNull
  private static List<ResolveAncestor> processInclude(@Nullable PsiElement invocationPoint,
                                                      @NotNull Symbol includeSymbol,
                                                      boolean isForSingleton,
                                                      boolean respectConcern) {
    List<ResolveAncestor> result = RecursionManager.doPreventingRecursion(Pair.create(includeSymbol, respectConcern),
                                                                          false,
                                                                          () -> processIncludeImpl(invocationPoint,
                                                                                                   includeSymbol,
                                                                                                   isForSingleton,
                                                                                                   respectConcern));
    return result != null ? result : Collections.emptyList();
  }

  @NotNull
  private static List<ResolveAncestor> processIncludeImpl(@Nullable PsiElement invocationPoint,
                                                          @NotNull Symbol includeSymbol,
                                                          boolean isForSingleton,
                                                          boolean respectConcern) {
    Project project = includeSymbol.getProject();
    List<ResolveAncestor> ancestors = new SmartList<>();

    // Example: `module M; extend ActiveSupport::Concern; module ClassMethods; end; end` included
    // in C. On the singleton side (`isForSingleton` true) the plain include adds nothing, but
    // `ClassMethods` is extended, so C's singleton class gets it as an ancestor.
    if (respectConcern && isActiveSupportConcernModule(includeSymbol, invocationPoint)) {
      for (ResolveAncestor ancestor : getConcernModuleAndItsDependencies(includeSymbol, invocationPoint, new THashSet<>())) {
        Symbol ancestorSymbol = ancestor.getSymbol();
        ancestors.addAll(processInclude(invocationPoint, ancestorSymbol, isForSingleton, false));

        // The nested `InstanceMethods` module contributes only to the instance side.
        // `ClassMethods` is found twice, as a child and as a constant by concatenated FQN, and
        // each hit goes through `processExtend`.
        if (!isForSingleton) {
          Symbol instanceContainer = Symbol.getSymbolByFilter(
            ancestorSymbol, Symbol.Filter.byName("InstanceMethods").and(Symbol.Filter.byType(Type.MODULE)), invocationPoint);
          if (instanceContainer != null) {
            ancestors.addAll(getAncestorsCaching(instanceContainer, invocationPoint));
          }
        }

        Symbol classMethodsContainer = Symbol.getSymbolByFilter(
          ancestorSymbol, Symbol.Filter.byName("ClassMethods").and(Symbol.Filter.byType(Type.MODULE)), invocationPoint);
        if (classMethodsContainer != null) {
          ancestors.addAll(processExtend(invocationPoint, classMethodsContainer, isForSingleton));
        }

        classMethodsContainer = SymbolUtil
          .findConstantByFQN(project, Types.MODULE_OR_CLASS,
                             FQN.Builder.concat(ancestorSymbol.getFQNWithNesting(), RailsCallTypeProvider.CLASS_METHODS_FQN),
                             invocationPoint);
        if (classMethodsContainer != null) {
          ancestors.addAll(processExtend(invocationPoint, classMethodsContainer, isForSingleton));
        }
      }
    }
    else if (!isForSingleton) {
      ancestors.addAll(getAncestorsCaching(includeSymbol, invocationPoint));
    }

    // members registered for the module being included
    for (RPsiElement call : RubyIncludedExtendedFQNIndex.getOnIncludedMembers(project, includeSymbol.getFQNWithNesting(),
                                                                              GlobalSearchScope.allScope(project))) {
      if (call instanceof RCall) {
        ancestors.addAll(getAncestorsFromIncludeExtend(includeSymbol, (RCall)call, invocationPoint, isForSingleton));
        continue;
      }

      if (call instanceof RBlockCall) {
        ancestors.addAll(processEvalCall(call, invocationPoint, isForSingleton));
      }
    }
    return ancestors;
  }

  @NotNull
  private static List<ResolveAncestor> processExtend(@Nullable PsiElement invocationPoint, @NotNull Symbol extendSymbol, boolean isForSingleton) {
    // Unlike includes, extends are guarded by the symbol alone, because extends have no Concern
    // variant.
    List<ResolveAncestor> result = RecursionManager.doPreventingRecursion(extendSymbol,
                                                                          false,
                                                                          () -> processExtendImpl(invocationPoint,
                                                                                                  extendSymbol,
                                                                                                  isForSingleton));
    return result != null ? result : Collections.emptyList();
  }

  @NotNull
  private static List<ResolveAncestor> processExtendImpl(@Nullable PsiElement invocationPoint,
                                                         @NotNull Symbol extendSymbol,
                                                         boolean isForSingleton) {
    Project project = extendSymbol.getProject();
    List<ResolveAncestor> ancestors = new SmartList<>();

    // Extending adds the module's ancestors only to the singleton side; instances get only what
    // the indexed on-extended members contribute.
    if (isForSingleton) {
      ancestors.addAll(getAncestorsCaching(extendSymbol, invocationPoint));
    }

    // members registered for the module being extended
    for (RPsiElement call : RubyIncludedExtendedFQNIndex
      .getOnExtendedMembers(project, extendSymbol.getFQNWithNesting(), GlobalSearchScope.allScope(project))) {
      if (call instanceof RCall) {
        ancestors.addAll(getAncestorsFromIncludeExtend(extendSymbol, (RCall)call, invocationPoint, isForSingleton));
        continue;
      }

      if (call instanceof RBlockCall) {
        ancestors.addAll(processEvalCall(call, invocationPoint, isForSingleton));
      }
    }
    return ancestors;
  }

  /**
   * Appends each entry whose symbol is not yet in the processed set, so the first occurrence of a
   * symbol fixes its position. Entries with a null symbol are dropped.
   */
  private static void addAll(@NotNull List<ResolveAncestor> inheritorList, @NotNull List<ResolveAncestor> dest, @NotNull THashSet<Symbol> processedInheritors) {
    for(ResolveAncestor inheritorSymbol : inheritorList){
      final boolean shouldBeAdded = putIfNecessary(inheritorSymbol.getSymbol(), processedInheritors);
      if (shouldBeAdded)
        dest.add(new ResolveAncestor(inheritorSymbol.getSymbol(), inheritorSymbol.getSymbolInheritanceInfo()));
    }
  }

  /**
   * Collects a Concern module's Concern dependencies depth-first, dependencies before dependents.
   * For example, if A includes B and both are Concerns, the result is [B, A]. The shared processed
   * set breaks cycles and drops repeats. Precondition: the symbol must itself be a Concern module.
   */
  @NotNull
  private static List<ResolveAncestor> getConcernModuleAndItsDependencies(@NotNull Symbol concernModuleSymbol,
                                                                          @Nullable PsiElement invocationPoint,
                                                                          @NotNull THashSet<Symbol> processed) {
    if (processed.contains(concernModuleSymbol)) return Collections.emptyList();
    assert isActiveSupportConcernModule(concernModuleSymbol, invocationPoint);

    List<ResolveAncestor> ancestors = new SmartList<>();
    processed.add(concernModuleSymbol);

    SymbolInheritanceInfo inheritanceInfo = concernModuleSymbol.getInheritanceInfo(invocationPoint);
    // Only `include` calls of this module are followed, and only arguments that resolve to Concern
    // modules themselves; other included modules are left to normal processing.
    for (RCall includeCall : inheritanceInfo.getIncludes()) {
      List<FQN> fqns = includeCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS);
      for (FQN fqn : fqns) {
        if (RubyCallTypes.isIgnoredIncludeExtendArgument(includeCall, fqn)) continue;
        if (SymbolUtil.isAnonymousModule(fqn)) continue;

        Symbol symbol = SymbolUtil.resolveConstantFQN(concernModuleSymbol, includeCall, fqn, SymbolUtil.getModuleTypes(), invocationPoint);
        if (symbol == null || !isActiveSupportConcernModule(symbol, invocationPoint)) continue;

        ancestors.addAll(getConcernModuleAndItsDependencies(symbol, invocationPoint, processed));
      }
    }

    ancestors.add(new ResolveAncestor(concernModuleSymbol, inheritanceInfo));
    return ancestors;
  }

  /**
   * Moves the entries of `fromList` to the end of `toList` in their given order, removing any
   * equal entries first. Equality of `ResolveAncestor` decides what counts as a duplicate. The
   * processed set is updated so later `addAll` calls skip these symbols.
   */
  private static void forceAddAll(@NotNull List<ResolveAncestor> fromList, @NotNull List<ResolveAncestor> toList, @NotNull THashSet<Symbol> processedInheritors) {
    // must be a set
    final Set<ResolveAncestor> fromSet = new THashSet<>(fromList);
    toList.removeIf(it -> fromSet.contains(it));

    for(ResolveAncestor inheritorSymbol : fromList){
      toList.add(inheritorSymbol);
      putIfNecessary(inheritorSymbol.getSymbol(),processedInheritors);
    }
  }

  /**
   * Handles the block calls that run when a module is included or extended. An `instance_eval`
   * block adds ancestors only on the singleton side. Any other block adds the ancestors of its
   * container scope on the instance side, or of that scope's singleton class on the singleton
   * side.
   */
  @NotNull
  private static List<ResolveAncestor> processEvalCall(final RPsiElement call, final PsiElement invocationPoint,
                                                       final boolean isForSingleton) {
    if (!(call instanceof RBlockCall)) return Collections.emptyList();

    final RBlockCall blockCall = (RBlockCall)call;
    Symbol scopeSymbol = SymbolUtil.getSymbolByContainer(blockCall);
    if (blockCall.getCallType() == RubyCallTypes.INSTANCE_EVAL) {
      if (!isForSingleton) return Collections.emptyList();
    } else if (scopeSymbol != null && isForSingleton) {
      scopeSymbol = scopeSymbol.getSingletonClassSymbol();
    }

    // An unresolved container, or a container without a singleton class, contributes nothing.
    if (scopeSymbol == null) return Collections.emptyList();
    return getAncestorsCaching(scopeSymbol, invocationPoint);
  }

  /**
   * True for a module with an `extend` call naming `ActiveSupport::Concern`, or bare `Concern`
   * when the module's own path starts with "ActiveSupport". For example, `module Foo; extend
   * Concern; end` at top level is not treated as a Concern.
   */
  private static boolean isActiveSupportConcernModule(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    return symbol.getType() == Type.MODULE
           && symbol.getInheritanceInfo(invocationPoint).getExtends()
             .stream()
             .anyMatch(
                 extendCall -> RubyCallTypes.isExtendCall(extendCall)
                           && extendCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS)
                             .stream()
                             .anyMatch(concOrFqn -> CONCERN_FQN.equals(concOrFqn)
                                                   || (CONCERN_SHORT_FQN.equals(concOrFqn)
                                                       && symbol.getFQNWithNesting().getFullPath().startsWith("ActiveSupport"))
                                   )
                           );
  }

  /**
   * Returns true only for a non-null symbol that was not yet in the set; callers use this as
   * "first time seen".
   */
  private static boolean putIfNecessary(@Nullable Symbol symbol, @NotNull THashSet<Symbol> processedInheritors) {
    if (symbol == null) return false;
    return processedInheritors.add(symbol);
  }
}
