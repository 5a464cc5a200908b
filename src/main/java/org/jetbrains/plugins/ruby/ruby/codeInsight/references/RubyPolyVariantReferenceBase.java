/*
 * Base for Ruby references that may resolve to several targets. Subclasses supply
 * `multiResolveInner` and the project, and `multiResolve` runs them through the platform
 * `ResolveCache` with one shared resolver unless caching is switched off. On both paths results
 * pass through `sortResolveResults`, which puts results in project files first and results without
 * a file last. When some result carries an FQN with a capitalized short name, the ordering is
 * instead taken from `SymbolContainerUtil.siftUpMainDeclarations`. References are soft.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolContainerUtil;

public abstract class RubyPolyVariantReferenceBase implements PsiPolyVariantReference, PsiReferenceWithCompletion {

  /**
   * Holds no state, so a single instance serves every reference.
   */
  private static final MyResolver RESOLVER = new MyResolver();
  /**
   * Registry key read by `shouldCache`. When absent it is treated as true.
   */
  private static final String BATCH_MODE_CACHE_KEY = "ruby.resolve.cache.batchMode";
 
  // Should be overriden
  @NotNull
  protected abstract Project getProject();

  @NotNull
  protected abstract ResolveResult[] multiResolveInner(boolean incompleteCode);
  
  @Override
  public boolean isReferenceTo(@NotNull final PsiElement element) {
    return ResolveUtil.isReferenceTo(this, element);
  }

  @Override
  public boolean isSoft() {
    return true;
  }

  @Nullable
  public PsiElement resolve() {
    return ResolveUtil.resolvePsiMultiReference(this);
  }

  /**
   * Does nothing and returns null.
   */
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  @NotNull
  public final ResolveResult[] multiResolve(boolean incompleteCode) {
    final ResolveResult[] resolved = 
      shouldCache() ?
      ResolveCache.getInstance(getProject()).resolveWithCaching(this, RESOLVER, false, incompleteCode) :
      sortResolveResults(multiResolveInner(incompleteCode));
    //noinspection ConstantConditions
    return resolved;
  }

  @NotNull
  protected ResolveResult[] sortResolveResults(@NotNull ResolveResult[] resolveResults) {
    // Zero or one result needs no ordering and is returned unchanged.
    if (resolveResults.length <= 1) return resolveResults;
    GlobalSearchScope projectScope = ProjectScope.getProjectScope(this.getProject());
    // Each result is paired with its containing file and sorted by that file. Results in two files
    // of the same scope compare as 0 and keep their input order. Example: results in a library
    // file L, a project file P, and with no element, given in that order, come out as P, L, then
    // the one without a file.
    List<ResolveResult> sorted = StreamEx.of(resolveResults)
                                         .mapToEntry((result) -> ObjectUtils.doIfNotNull(result.getElement(), PsiElement::getContainingFile))
                                         .sorted((o1, o2) -> {
      VirtualFile file1 = fromPsiFile(o1.getValue());
      VirtualFile file2 = fromPsiFile(o2.getValue());

      if (file1 == file2) {
        return 0;
      }
      if (file1 == null) {
        return 1;
      }
      if (file2 == null) {
        return -1;
      }
      // The comparison is negated so that a file inside the project scope sorts ahead of one
      // outside it.
      return -Boolean.compare(projectScope.contains(file1), projectScope.contains(file2));
    })
                                         .map(entry -> entry.getKey())
                                         .toList();

    // try to sift down lib decls
    FQN fqn = Stream.of(resolveResults)
                     .map(ResolveResult::getElement)
                     .filter((e) -> e instanceof RElementWithFQN)
                     .findAny()
                     .map(e -> ((RElementWithFQN)e).getFQNWithNesting())
                     .orElse(null);

    // In this branch the order comes from `siftUpMainDeclarations` applied to the input array, and
    // the `sorted` list is not used.
    if (fqn != null && StringUtil.isCapitalized(fqn.getShortName())) {
      return SymbolContainerUtil.siftUpMainDeclarations(fqn, Arrays.asList(resolveResults), ResolveResult::getElement).toArray(ResolveResult.EMPTY_ARRAY);
    }

    return sorted.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * Caches unless the registry key is false while batch file processing is active. Example: key
   * false and batch mode on gives no caching, while key true always caches.
   */
  private boolean shouldCache() {
    return Registry.is(BATCH_MODE_CACHE_KEY, true) || !PsiManagerEx.getInstanceEx(getProject()).isBatchFilesProcessingMode();
  }

  @Nullable
  private static VirtualFile fromPsiFile(@Nullable PsiFile file) {
    // Returns null for a null file or for a file without a virtual file, and the sort treats both
    // cases alike.
    return file == null ? null : file.getVirtualFile();
  }

  /**
   * Adapter that lets `ResolveCache` call the protected resolve-and-sort path of the reference.
   */
  private static class MyResolver implements ResolveCache.PolyVariantResolver<RubyPolyVariantReferenceBase> {
    @NotNull
    public ResolveResult[] resolve(@NotNull final RubyPolyVariantReferenceBase ref, final boolean incompleteCode) {
      return ref.sortResolveResults(ref.multiResolveInner(incompleteCode));
    }
  }
}
