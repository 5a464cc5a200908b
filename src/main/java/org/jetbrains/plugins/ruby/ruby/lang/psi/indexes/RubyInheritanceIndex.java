/*
 * Declares a string-keyed stub index of Ruby elements and a find helper that returns the elements
 * stored under one key within a scope.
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

public class RubyInheritanceIndex extends StringStubIndexExtension<RPsiElement> {

  public static final StubIndexKey<String, RPsiElement> KEY =
      StubIndexKey.createIndexKey("Ruby.inheritance.shortName");


  @Override
  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }

  public static Collection<RPsiElement> find(final Project project, final String fullSignature, final GlobalSearchScope scope){
    // The lookup runs inside a read action, so callers need not hold the read lock; a key with no
    // entries gives an empty collection.
    return ReadAction.compute(() -> StubIndex.getElements(KEY, fullSignature, project, scope, RPsiElement.class));
  }
}
