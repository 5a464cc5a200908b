/*
 * Stub index of Ruby calls that declare Cucumber parameter types, with a static lookup that
 * returns every declaration within a given scope.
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

public class RubyCucumberParameterTypeIndex extends StringStubIndexExtension<RCall>
{
  /**
   * Global key under which these stubs are stored. Changing the text gives a separate index.
   */
  @NotNull
  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("Ruby.cucumber.parameter.type.step");

  @NotNull
  @Override
  public StubIndexKey<String, RCall> getKey()
  {
    return KEY;
  }

  @NotNull
  public static Collection<RCall> getAllParameterTypeDeclarations(@NotNull final Project project, @NotNull final GlobalSearchScope scope) {
     // All declarations are stored under the single key "ParameterType", so this returns every one
     // in the scope. The lookup runs inside a read action, so it can be called from any thread.
     return ReadAction.compute(() -> StubIndex.getElements(RubyCucumberParameterTypeIndex.KEY, "ParameterType", project, scope, RCall.class));
  }
}
