/*
 * Indexes RPossibleCall stubs under a string key and returns those whose key equals a given name
 * within a scope.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public class RubyRequireLoadIndex extends StringStubIndexExtension<RPossibleCall> {

  public static final StubIndexKey<String, RPossibleCall> KEY =
      StubIndexKey.createIndexKey("Ruby.require.load.shortName");

  @Override
  @NotNull
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }

  /**
   * Wraps StubIndex.getElements in ReadAction.compute so the read lock is held for the whole
   * query. The name has to equal the stored key exactly.
   */
  public static Collection<RPossibleCall> find(Project p, String name,
                                               GlobalSearchScope scope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, p, scope, RPossibleCall.class));
  }
}
