/*
 * A string-keyed stub index that maps the names recorded by JRuby import calls to the call
 * elements that made them. find looks up the calls for a name within a scope and runs the lookup
 * inside a read action.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public class JRubyImportIndex extends StringStubIndexExtension<RPossibleCall> {
  /**
   * Key of the index; ImportRubyCallType.indexStub writes entries under it.
   */
  public static final StubIndexKey<String, RPossibleCall> KEY = StubIndexKey.createIndexKey("JRuby.import.shortName");

  @NotNull
  @Override
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }

  public static Collection<RPossibleCall> find(final Project project, final String name, final GlobalSearchScope searchScope) {
    // ReadAction.compute allows find to be called from code that does not already hold read
    // access.
    return ReadAction.compute(() -> StubIndex.getElements(KEY, name, project, searchScope, RPossibleCall.class));
  }
}
