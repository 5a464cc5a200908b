/*
 * Project service that remembers the symbol a provider computed for a context. Entries are keyed
 * by provider class name and context. The whole map is dropped when the PSI out-of-code-block
 * modification count differs from the stored stamp, on low memory, or when clear() is called. Null
 * results are stored as the NullSymbol sentinel so that a provider returning null is not asked
 * again; lookups turn the sentinel back into null before returning.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public class ScopesCache {

  /**
   * Key: provider class name paired with the context element; value: the computed symbol or the
   * NULL sentinel.
   */
  private final ConcurrentMap<Pair<String, RElementWithFQN>, Symbol> myScopesCache = new ConcurrentHashMap<>();
  /**
   * Starts at -1, which differs from any non-negative count, so the first lookup records the
   * current stamp.
   */
  private long myModificationStamp = -1;
  // Stored in place of a missing symbol, since the map can't hold null values
  private static final Symbol NULL = new NullSymbol();

  public ScopesCache(Project project) {
    // The listener lives as long as the project and empties the whole map under memory pressure;
    // entries are then simply recomputed on demand.
    LowMemoryWatcher.register(myScopesCache::clear, project);
  }

  @Nullable
  public Symbol getAndCacheSymbol(RubySymbolProviderBase provider, PsiElement element, RElementWithFQN context) {
    // This count moves only on changes outside code blocks, so edits inside method bodies keep
    // cached scopes; any other structural change empties the map before the lookup.
    long modificationCount = element.getManager().getModificationTracker().getOutOfCodeBlockModificationCount();
    if (modificationCount != myModificationStamp) {
      myModificationStamp = modificationCount;
      myScopesCache.clear();
    }
    // Providers of the same class share entries; for example, two DefaultSymbolProvider instances
    // asking about the same context get one cached symbol.
    Pair<String, RElementWithFQN> key = Pair.create(provider.getClass().getName(), context);
    Symbol symbol;
    // containsKey separates a context computed as null, stored as NULL, from one never computed.
    if (myScopesCache.containsKey(key)) {
      symbol = myScopesCache.get(key);
      if (symbol == NULL) {
        symbol = null;
      }
    } else {
      symbol = provider.getSpecificSymbol(element, context);
      myScopesCache.put(key, symbol != null ? symbol: NULL);
    }
    return symbol;
  }

  public void clear() {
    myScopesCache.clear();
  }

  public static @NotNull ScopesCache getInstance(Project project) {
    return ServiceManager.getService(project, ScopesCache.class);
  }

  /**
   * Sentinel with inert answers: no name, an invalid FQN, no parent, PSI element or declarations,
   * and a processChildren that reports completion.
   */
  private static class NullSymbol implements Symbol {
    @Override
    public String getName() {
      return null;
    }

    @Override
    public @NotNull FQN getFQNWithNesting() {
      return FQN.INVALID;
    }

    @Override
    public @NotNull Type getType() {
      return Type.TEXT_RESOLVE;
    }

    @Override
    public @Nullable Symbol getParentSymbol() {
      return null;
    }

    @Override
    public Symbol getRootSymbol() {
      return SymbolUtil.getRootSymbol(getProject());
    }

    @Override
    public @Nullable Symbol getSingletonClassSymbol() {
      return null;
    }

    @Override
    public Icon getExplicitIcon() {
      return null;
    }

    @Override
    public PsiElement getPsiElement() {
      return null;
    }

    @Override
    public @NotNull Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
      return Collections.emptyList();
    }

    @Override
    public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
      return true;
    }

    @Override
    public Module getModule() {
      return null;
    }

    @Override
    public @NotNull Project getProject() {
      // The sentinel belongs to no project, so it reports the default project, which getRootSymbol
      // also uses.
      return ProjectManager.getInstance().getDefaultProject();
    }
  }
}
