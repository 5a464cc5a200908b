/*
 * Caches the results of Ruby symbol lookups: matched names, names known to be missing, ancestor
 * lists, inheritance answers, exception flags for FQNs and declaration elements. Each lookup first
 * turns the given PsiElement into a global search scope and uses that scope's own Cache, since
 * results differ between scopes. getInstance compares the stored stamp with the project's
 * hierarchy modification stamp and, when they differ, drops the caches of every scope before
 * returning the service. A null or false answer means nothing usable is cached, and the register
 * methods store a computed value.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.scopes.RubyResolveScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/*
  Lookup results depend on the search scope of the PsiElement where the lookup occurred,
    so a separate cache is kept for every scope at the same time.
 */
public class RubySymbolsLookupCache extends AbstractRubyPsiModificationCache {
  /**
   * The Cache for a scope is built empty on its first get. The backing map holds scopes weakly and
   * Caches softly, so an entry can vanish under memory pressure; the next get then simply builds a
   * fresh, empty Cache.
   */
  private final Map<GlobalSearchScope, Cache> myScopeCacheMap = ConcurrentFactoryMap.create(
      subScope -> new Cache(),
      ContainerUtil::createConcurrentWeakKeySoftValueMap
  );

  /**
   * This is volatile so getInstance can compare stamps without taking a lock. It is written only
   * inside the synchronized clearAndUpdateStamp.
   */
  private volatile long myStamp = 0;

  public RubySymbolsLookupCache(Project project) {
    super(project);
  }

  @Nullable
  public List<ResolveAncestor> getAncestors(@Nullable PsiElement psiElement, Symbol symbol) {
    // Returns null both when nothing was registered and when a cached ancestor's PSI has become
    // invalid.
    return getCache(psiElement).getAncestors(symbol);
  }

  public void registerAncestors(@Nullable PsiElement psiElement, Symbol symbol, List<ResolveAncestor> resolveEntries) {
    getCache(psiElement).registerAncestors(symbol, resolveEntries);
  }

  @Nullable
  public Symbol getMatchedSymbolByName(@Nullable PsiElement psiElement, Symbol symbol, String name) {
    return getCache(psiElement).getMatchedSymbolByName(symbol, name);
  }

  public void registerMatchedSymbol(PsiElement psiElement, Symbol symbol, Symbol pair) {
    getCache(psiElement).registerMatchedSymbol(symbol, pair);
  }

  public void registerExceptionFQN(@NotNull PsiElement psiElement, @NotNull FQN fqn, @NotNull Boolean isException) {
    getCache(psiElement).registerException(fqn, isException);
  }

  @Nullable
  public Boolean isExceptionFQN(@NotNull PsiElement psiElement, @NotNull FQN fqn) {
    return getCache(psiElement).isExceptionFQN(fqn);
  }

  public boolean isNotFound(@Nullable PsiElement psiElement, Symbol symbol, String name) {
    return getCache(psiElement).isNotFound(symbol, name);
  }

  public void registerNotFoundName(@Nullable PsiElement psiElement, Symbol symbol, String name) {
    getCache(psiElement).registerNotFoundName(symbol, name);
  }

  /**
   * Returns a Boolean so that null can mean "never registered", as distinct from a cached false.
   */
  public Boolean isInheritor(@Nullable PsiElement psiElement, Symbol symbol, String fqnQualifier) {
    return getCache(psiElement).isInheritor(symbol, fqnQualifier);
  }

  public void registerIsInheritor(@Nullable PsiElement psiElement, Symbol symbol, String fqnQualifier, boolean isInheritor) {
    getCache(psiElement).registerIsInheritor(symbol, fqnQualifier, isInheritor);
  }

  @NotNull
  public Collection<RPsiElement> getOrCalculateDeclarationElements(@Nullable PsiElement psiElement,
                                                                   @NotNull Symbol symbol,
                                                                   @NotNull BiFunction<? super Symbol, ? super PsiElement, Collection<RPsiElement>> calculator) {
    final Cache cache = getCache(psiElement);
    final Map<Symbol, Collection<RPsiElement>> map = cache.myDeclarationPoints;

    Collection<RPsiElement> elements = map.get(symbol);
    // One invalid element discards the whole cached collection. For example, if one of three
    // cached elements was deleted, all three are recalculated rather than returning the two
    // survivors.
    if (elements != null && elements.stream().anyMatch(element -> !element.isValid())) {
      elements = null;
    }
    if (elements == null) {
      elements = calculator.apply(symbol, psiElement);
      // The recomputed collection replaces the stale entry, so later calls reuse it until one of
      // its elements becomes invalid.
      map.put(symbol, elements);
    }
    return elements;
  }

  /**
   * The body is empty because caches are split by scope, not by module, so a module change clears
   * nothing here.
   */
  @Override
  protected void clearModuleCache(@NotNull Module module) {
  }

  @Override
  protected void clearProjectCache() {
    myScopeCacheMap.clear();
  }

  /**
   * Drops the cached lookups of every scope.
   */
  public void clearEverything() {
    clearProjectCache();
  }

  /**
   * getInstance checks the stamp without a lock, and this check is repeated under the lock. That
   * way, only the first of several racing threads clears the caches for a given new stamp.
   */
  private synchronized void clearAndUpdateStamp(long stamp) {
    if (myStamp != stamp) {
      clearProjectCache();
      myStamp = stamp;
    }
  }

  @NotNull
  private Cache getCache(@Nullable PsiElement psiElement) {
    final GlobalSearchScope scope = RubyResolveScopeUtil.getGlobalSearchScope(psiElement, myProject);
    return myScopeCacheMap.get(scope);
  }

  @NotNull
  public static RubySymbolsLookupCache getInstance(@NotNull Project project) {
    RubySymbolsLookupCache instance = ServiceManager.getService(project, RubySymbolsLookupCache.class);
    long stamp = SymbolContainerUtil.getHierarchyModificationStamp(project);
    // Example: if the stored stamp is 5 and the hierarchy stamp is now 6, every scope's cache is
    // cleared and the stored stamp becomes 6 before the instance is returned.
    if (instance.myStamp != stamp) {
      instance.clearAndUpdateStamp(stamp);
    }

    return instance;
  }


  /**
   * Holds all cached answers for one search scope. Its maps are created as soft maps, so an entry
   * may be dropped at any time, and a miss does not prove that nothing was registered.
   */
  private static class Cache {
    /*
    * The fist symbol is a symbol in which we are found something
    * The second name is a name we are lookuping something
    */
    private final ConcurrentMap<Symbol, Map<String, Symbol>> myNameMap = ContainerUtil.createConcurrentSoftMap();
    /**
     * A negative cache: the names already looked up in a symbol and not found, which isNotFound
     * checks.
     */
    private final ConcurrentMap<Symbol, Set<String>> myNameNotFoundMap = ContainerUtil.createConcurrentSoftMap();
    /**
     * Keyed by the pair of symbol and qualifier, so the same symbol can hold different answers for
     * different qualifiers.
     */
    private final ConcurrentMap<Pair<Symbol, String>, Boolean> myIsInheritorMap = ContainerUtil.createConcurrentSoftMap();
    private final ConcurrentMap<Symbol, List<ResolveAncestor>> myAncestors = ContainerUtil.createConcurrentSoftMap();
    private final ConcurrentMap<FQN, Boolean> myExceptions = ContainerUtil.createConcurrentSoftMap();
    /**
     * The outer getOrCalculateDeclarationElements reads and writes this map directly rather than
     * through a method.
     */
    private final ConcurrentMap<Symbol, Collection<RPsiElement>> myDeclarationPoints = ContainerUtil.createConcurrentSoftMap();


    public Boolean isInheritor(@NotNull Symbol symbol, @NotNull String fqnQualifier) {
      return myIsInheritorMap.get(Pair.create(symbol, fqnQualifier));
    }

    public void registerIsInheritor(@NotNull Symbol symbol, @NotNull String fqnQualifier, boolean isInheritor) {
      final Pair<Symbol, String> pair = Pair.create(symbol, fqnQualifier);
      myIsInheritorMap.put(pair, isInheritor);
    }

    @Nullable
    public Symbol getMatchedSymbolByName(Symbol symbol, String name) {
      final Map<String, Symbol> map = myNameMap.get(symbol);
      if (map == null) {
        return null;
      }

      final Symbol pair = map.get(name);
      if (pair == null) {
        return null;
      } else if (isInvalid(pair)) {
        map.remove(name);
        return null;
      } else {
        return pair;
      }
    }

    public void registerMatchedSymbol(Symbol symbol, Symbol pair) {
      Map<String, Symbol> map;
      // The lock makes get-or-create atomic, so two threads registering under the same symbol
      // share one inner map instead of one overwriting the other. The put into the map happens
      // outside the lock because the inner map is concurrent.
      synchronized (myNameMap) {
        map = myNameMap.get(symbol);
        if (map == null) {
          map = ContainerUtil.newConcurrentMap();
          myNameMap.put(symbol, map);
        }
      }
      // The key is the matched symbol's own name. getMatchedSymbolByName(s, "foo") therefore hits
      // only if pair.getName() returned "foo" when it was registered.
      map.put(pair.getName(), pair);
    }

    public boolean isNotFound(Symbol symbol, String name) {
      final Set<String> set = myNameNotFoundMap.get(symbol);
      return set != null && set.contains(name);
    }

    public void registerNotFoundName(Symbol symbol, String name) {
      Set<String> set;
      // This uses the same get-or-create locking as registerMatchedSymbol, so concurrent
      // registrations add to one shared set.
      synchronized (myNameNotFoundMap) {
        set = myNameNotFoundMap.get(symbol);
        if (set == null) {
          set = ContainerUtil.newConcurrentSet();
          myNameNotFoundMap.put(symbol, set);
        }
      }
      set.add(name);
    }

    public List<ResolveAncestor> getAncestors(Symbol symbol) {
      final List<ResolveAncestor> list = myAncestors.get(symbol);
      // If any ancestor's symbol is invalid, the whole list is removed and the call reports a
      // miss.
      if (list != null && list.stream().anyMatch(resolveEntry -> isInvalid(resolveEntry.getSymbol()))) {
        myAncestors.remove(symbol);
        return null;
      }
      return list;
    }

    public void registerAncestors(Symbol symbol, List<ResolveAncestor> resolveEntries) {
      myAncestors.put(symbol, resolveEntries);
    }

    public void registerException(@NotNull FQN fqn, @NotNull Boolean isException) {
      myExceptions.put(fqn, isException);
    }

    @Nullable
    public Boolean isExceptionFQN(@NotNull FQN fqn) {
      return myExceptions.get(fqn);
    }

    private static boolean isInvalid(@NotNull final Symbol symbol) {
      final PsiElement psi = symbol.getPsiElement();
      // A symbol with no PSI element counts as valid; only an element that exists and is no longer
      // valid marks it invalid.
      return psi != null && !psi.isValid();
    }
  }
}
