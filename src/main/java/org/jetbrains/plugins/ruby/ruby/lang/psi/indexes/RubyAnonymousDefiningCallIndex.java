/*
 * Declares a string-keyed stub index of possible calls, registered as "Ruby.class_eval.receiver".
 * Its lookup wraps StubIndex.getElements in a read action, so it can be called without holding
 * read access.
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

public class RubyAnonymousDefiningCallIndex extends StringStubIndexExtension<RPossibleCall> {
  @NotNull
  public static final StubIndexKey<String, RPossibleCall> KEY = StubIndexKey.createIndexKey("Ruby.class_eval.receiver");

  @NotNull
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }

  public static Collection<RPossibleCall> find(final Project project, final String name, final GlobalSearchScope globalSearchScope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, project, globalSearchScope, RPossibleCall.class));
  }

  @Override
  public int getVersion() {
    // Adding one to the inherited version changes the stored index version, and the platform then
    // discards and rebuilds data written under the old number.
    return super.getVersion() + 1;
  }
}
