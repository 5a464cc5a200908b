// Stand-in for the host platform's com.intellij.psi.stubs.StringStubIndexExtension.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

/** A stub index with string keys. */
public abstract class StringStubIndexExtension<Psi extends PsiElement> {
  public abstract StubIndexKey<String, Psi> getKey();

  public int getVersion() {
    return 2;
  }

  @SuppressWarnings("unchecked")
  public Collection<Psi> get(String key, Project project, GlobalSearchScope scope) {
    return StubIndex.getElements(getKey(), key, project, scope, (Class<Psi>)(Class<?>)PsiElement.class);
  }
}
