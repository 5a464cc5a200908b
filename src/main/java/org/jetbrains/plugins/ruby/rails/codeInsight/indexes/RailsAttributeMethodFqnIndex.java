/*
 * Declares the string-keyed stub index registered under rails.attributeMethod.fqn, which maps
 * names to Ruby possible-call elements; getKey hands the platform the one shared key instance.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public final class RailsAttributeMethodFqnIndex extends StringStubIndexExtension<RPossibleCall> {
  public static final StubIndexKey<String, RPossibleCall> KEY =
    StubIndexKey.createIndexKey("rails.attributeMethod.fqn");

  @NotNull
  @Override
  public StubIndexKey<String, RPossibleCall> getKey() {
    return KEY;
  }
}
