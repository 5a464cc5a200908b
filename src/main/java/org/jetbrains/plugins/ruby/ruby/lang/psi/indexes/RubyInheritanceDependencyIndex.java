/*
 * Declares a string-keyed stub index of Ruby elements; it supplies only its key, so readers query
 * it through StubIndex with KEY.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyInheritanceDependencyIndex extends StringStubIndexExtension<RPsiElement> {
  public static final StubIndexKey<String, RPsiElement> KEY =
                           StubIndexKey.createIndexKey("Ruby.inheritance.qualifiedNames");

  @Override
  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }
}
