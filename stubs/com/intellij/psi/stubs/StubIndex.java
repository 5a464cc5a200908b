// Stand-in for the host platform's com.intellij.psi.stubs.StubIndex.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;

/** The stub indexes: elements found by the keys that their stubs gave. */
public abstract class StubIndex {
  public static StubIndex getInstance() {
    // Always this stub's single StubIndexImpl, where the platform looks the index up as an
    // application service.
    return StubIndexImpl.getInstanceImpl();
  }

  public static <Key, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                          GlobalSearchScope scope, Class<Psi> requiredClass) {
    return getInstance().get(indexKey, key, project, scope, requiredClass);
  }

  public abstract <Key, Psi extends PsiElement> Collection<Psi> get(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                    GlobalSearchScope scope, Class<Psi> requiredClass);

  public abstract <Key, Psi extends PsiElement> boolean processElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                        GlobalSearchScope scope, Class<Psi> requiredClass,
                                                                        Processor<? super Psi> processor);

  public abstract <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project);

  public abstract <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, Processor<? super K> processor);

  /** The keys of the files in the scope; the filter of file ids is not used here. */
  public abstract <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Processor<? super K> processor, GlobalSearchScope scope,
                                             Object idFilter);

  public abstract void forceRebuild(Throwable e);
}
