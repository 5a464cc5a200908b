/*
 * Stub index from string keys to Ruby calls. RubyCucumberCallType files every step-definition call
 * under the single key "step", so findAll fetches that key within the given scope.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyCucumberCallIndex extends StringStubIndexExtension<RCall> {

  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("Ruby.cucumber.step");

  @NotNull
  @Override
  public StubIndexKey<String, RCall> getKey() {
    return KEY;
  }

  public static Collection<RCall> findAll(Project project, GlobalSearchScope scope) {
    // Stub index access needs read access, so the lookup runs inside a read action.
    return ReadAction.compute(() -> StubIndex.getElements(KEY, "step", project, scope, RCall.class));
  }
}
