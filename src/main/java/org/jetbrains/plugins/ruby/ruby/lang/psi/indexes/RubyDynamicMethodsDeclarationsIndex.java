/*
 * Stub index of Ruby elements keyed by a string name, with lookups under a read action for the
 * elements of one key and for the whole key set of the project.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyDynamicMethodsDeclarationsIndex extends StringStubIndexExtension<RPsiElement> {
  public static final StubIndexKey<String, RPsiElement> KEY =
                           StubIndexKey.createIndexKey("Ruby.method.dynamic.name");

  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }

  public static Collection<RPsiElement> find(final Project project, final String fullSignature, final GlobalSearchScope scope){
    // Reads the index under a read action so it can be called without holding the read lock;
    // results are limited to the given scope.
    return ReadAction.compute(() -> StubIndex.getElements(KEY, fullSignature, project, scope, RPsiElement.class));
  }

  public static Collection<String> getKeys(final Project project){
    // Returns keys across the whole project with no scope filter, so callers that need a scope
    // must check the elements through find.
    return ReadAction.compute(() -> StubIndex.getInstance().getAllKeys(KEY, project));
  }
}
