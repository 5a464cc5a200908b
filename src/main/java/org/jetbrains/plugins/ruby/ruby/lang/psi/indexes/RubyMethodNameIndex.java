/*
 * Indexes RMethod stubs under a method-name string key and looks them up by exact name within a
 * search scope.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RubyMethodNameIndex extends StringStubIndexExtension<RMethod> {

  public static final StubIndexKey<String, RMethod> KEY =
      StubIndexKey.createIndexKey("Ruby.method.name");

  @Override
  @NotNull
  public StubIndexKey<String, RMethod> getKey() {
    return KEY;
  }

  /**
   * Runs the query inside ReadAction.compute, so it holds the read lock for the lookup and can be
   * called from any thread. A null scope is passed straight through to StubIndex.getElements.
   */
  public static Collection<RMethod> find(@NotNull Project p,
                                         @NotNull String name,
                                         @Nullable GlobalSearchScope scope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, p, scope, RMethod.class));
  }
}
