/*
 * Registers a string-keyed stub index of possible Ruby calls and lets callers look up the elements
 * stored under one key.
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

public class RubyConstructorCallIndex extends StringStubIndexExtension<RPossibleCall> {
  public static final StubIndexKey<String, RPossibleCall> KEY =
      StubIndexKey.createIndexKey("Ruby.constructor.call");

  @NotNull
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }

  public static Collection<RPossibleCall> find(final Project project, final String fullSignature, final GlobalSearchScope scope){
    // The lookup runs in a read action, so callers need not hold the read lock; a key with no
    // entries in the scope gives an empty collection.
    return ReadAction.compute(() -> StubIndex.getElements(KEY, fullSignature, project, scope, RPossibleCall.class));
  }
}
