/*
 * String-keyed stub index from factory names to their RCall definitions; KEY is the shared handle
 * both for getKey and for queries against this index.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotFactoryNameIndex extends StringStubIndexExtension<RCall> {
  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("ruby.factoryBot.factoryName");

  @NotNull
  @Override
  public StubIndexKey<String, RCall> getKey() {
    return KEY;
  }
}
