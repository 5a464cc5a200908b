// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.ResolveCache.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.PsiManagerImpl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Keeps what references resolve to until the PSI changes. */
public class ResolveCache {
  private static final Map<Project, ResolveCache> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Map<Object, Object>[] myMaps = newMaps();
  private long myStamp = -1;
  private final ThreadLocal<java.util.Set<Object>> myResolving = ThreadLocal.withInitial(java.util.HashSet::new);

  @SuppressWarnings("unchecked")
  private static Map<Object, Object>[] newMaps() {
    Map<Object, Object>[] maps = new Map[2];
    for (int i = 0; i < maps.length; i++) maps[i] = Collections.synchronizedMap(new WeakHashMap<>());
    return maps;
  }

  public static ResolveCache getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ResolveCache());
  }

  /** Resolves one reference to several results. */
  public interface PolyVariantResolver<T extends PsiPolyVariantReference> {
    ResolveResult[] resolve(T t, boolean incompleteCode);
  }

  /** Resolves one reference to a result of any kind. */
  public interface AbstractResolver<TRef extends PsiReference, TResult> {
    TResult resolve(TRef ref, boolean incompleteCode);
  }

  public <T extends PsiPolyVariantReference> ResolveResult[] resolveWithCaching(T ref, PolyVariantResolver<T> resolver,
                                                                                boolean needToPreventRecursion, boolean incompleteCode) {
    ResolveResult[] result = resolve(ref, incompleteCode, needToPreventRecursion, () -> resolver.resolve(ref, incompleteCode));
    return result == null ? ResolveResult.EMPTY_ARRAY : result;
  }

  public <TRef extends PsiReference, TResult> TResult resolveWithCaching(TRef ref, AbstractResolver<TRef, TResult> resolver,
                                                                         boolean needToPreventRecursion, boolean incompleteCode) {
    return resolve(ref, incompleteCode, needToPreventRecursion, () -> resolver.resolve(ref, incompleteCode));
  }

  @SuppressWarnings("unchecked")
  private <T> T resolve(Object ref, boolean incompleteCode, boolean preventRecursion, java.util.function.Supplier<T> computation) {
    Map<Object, Object> map;
    synchronized (this) {
      long stamp = PsiManagerImpl.getModificationCount();
      // This stub clears the cache by comparing modification counts on each resolve, while the
      // platform clears it from a PSI change listener.
      if (stamp != myStamp) {
        clearCache(true);
        myStamp = stamp;
      }
      map = myMaps[incompleteCode ? 1 : 0];
    }
    Object cached = map.get(ref);
    if (cached != null) return (T)cached;
    if (preventRecursion && !myResolving.get().add(ref)) return null;
    try {
      T result = computation.get();
      // A result is stored even when a recursion guard cut its computation short, while the
      // platform declines to cache in that case.
      if (result != null) map.put(ref, result);
      return result;
    }
    finally {
      if (preventRecursion) myResolving.get().remove(ref);
    }
  }

  /**
   * isPhysical is ignored and both maps are emptied, while the platform keeps physical and
   * non-physical caches apart and chooses between them by this flag.
   */
  public void clearCache(boolean isPhysical) {
    for (Map<Object, Object> map : myMaps) map.clear();
  }
}
