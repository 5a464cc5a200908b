/*
 * Stub index that maps string keys to RCall elements under its own KEY. getKey and getElements
 * share that key, so registration and lookups address one index. getElements returns the calls
 * stored under the given name in the project, with an optional search scope.
 */
package org.jetbrains.plugins.ruby.rails.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RailsPolymorphicAssociationRefereeIndex extends StringStubIndexExtension<RCall> {
  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("rails.activeRecord.poylmorphicAssociationReferee");
  @NotNull
  @Override
  public StubIndexKey<String, RCall> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<RCall> getElements(@NotNull Project project, @NotNull String name, @Nullable GlobalSearchScope searchScope) {
    return StubIndex.getElements(KEY, name, project, searchScope, RCall.class);
  }
}
