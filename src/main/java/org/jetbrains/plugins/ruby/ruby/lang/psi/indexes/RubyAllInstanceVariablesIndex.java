/*
 * Declares a string-keyed stub index of instance variables, registered as
 * "Ruby.all.instance.variables", together with a lookup over it. find returns each indexed
 * instance variable stored under the given key within the scope. It runs the query inside a read
 * action, so callers need not hold read access themselves.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RubyAllInstanceVariablesIndex extends StringStubIndexExtension<RInstanceVariable> {
  @NotNull
  public static final StubIndexKey<String, RInstanceVariable> KEY = StubIndexKey.createIndexKey("Ruby.all.instance.variables");

  @NotNull
  public StubIndexKey<String, RInstanceVariable> getKey() {
    return KEY;
  }

  public static Collection<RInstanceVariable> find(final Project project, final String name, final GlobalSearchScope globalSearchScope) {
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, project, globalSearchScope, RInstanceVariable.class));
  }
}
